/*
 * Handles only the notification-click callback: the custom content string goes to
 * VideoJumper.openVideoFromJson, and the title and description are unused.
 */
package com.aldano.gamevideo.receiver;

import android.content.Context;

import com.aldano.gamevideo.util.VideoJumper;
import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * 百度推送接收器（在AndroidManifest中注册）。点击推送通知时按自定义内容打开页面，
 * 自定义内容如 {"type":10,"vid":1001}
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        VideoJumper.openVideoFromJson(context, customContentString);
    }
}
