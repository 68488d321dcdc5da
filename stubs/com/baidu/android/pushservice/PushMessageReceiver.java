/*
 * Stand-in for Baidu push's PushMessageReceiver (com.baidu.android.pushservice), the base of the
 * app's push receiver. The push service is not reachable here; what it sends the app is a broadcast
 * that the app's receiver, registered in the manifest, gets: ACTION_NOTIFICATION_CLICK (the user
 * tapped a push notification) with the extras "title", "description" and "custom_content" (the
 * message's custom content, a JSON string), passed on to onNotificationClicked.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only the click action is handled, whereas Baidu's receiver also delivers bind, message
        // and arrival callbacks.
        if (ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("custom_content"));
        }
    }

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);
}
