/*
 * Stand-in for Baidu push (com.baidu.android.pushservice.PushManager), a service not reachable
 * here: startWork only records in the log that push was started. The service's messages would reach
 * the app as broadcasts to its PushMessageReceiver.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    /**
     * Only logs, whereas Baidu's startWork starts the push service.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "startWork loginType=" + loginType + " apiKey=" + apiKey);
    }
}
