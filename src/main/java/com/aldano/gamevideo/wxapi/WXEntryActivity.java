/*
 * Subclasses WXCallbackActivity and adds nothing, so it inherits all of its callback handling.
 */
package com.aldano.gamevideo.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
