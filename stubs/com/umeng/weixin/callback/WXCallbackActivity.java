/*
 * Stand-in for UMeng's WeChat callback activity (com.umeng.weixin.callback.WXCallbackActivity),
 * which is not served. No WeChat app is on this machine, so nothing ever calls back: the
 * activity just closes when started.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
