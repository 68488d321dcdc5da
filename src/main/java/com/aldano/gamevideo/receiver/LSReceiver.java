/*
 * Bridges the connectivity broadcast onto EventManager, so code listening for
 * EVENT_NETWORK_CHANGED needs no receiver of its own.
 */
package com.aldano.gamevideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.runtime.event.EventManager;

/**
 * 系统广播接收器（在GameVideoApp中注册）。网络状态变化时发送事件EVENT_NETWORK_CHANGED，其余广播不处理。
 */
public class LSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first, so a broadcast with a null action is ignored instead of
        // throwing.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // 接收方自己读取当前网络类型，这里不带参数
            EventManager.ins().sendEvent(EventCodes.EVENT_NETWORK_CHANGED, 0, 0, null);
        }
    }
}
