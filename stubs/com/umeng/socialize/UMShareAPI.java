/*
 * Stand-in for UMeng share and social login (com.umeng.socialize.UMShareAPI), a service with
 * platform apps not reachable here. No social app is on this machine: isInstall answers false for
 * every platform.
 * - doShare: onStart, then hands the share to the platform's share screen, an Intent with action
 *   ACTION_SHARE started for result (request code REQUEST_SHARE) from the given activity, with the
 *   extras "platform" (SHARE_MEDIA name), "title", "description", "url" (the link, video or image
 *   address), "image" (the thumbnail's address), "bitmap" (the thumbnail or image as a Bitmap) and
 *   "text". The screen's answer comes back through the activity's onActivityResult, which passes it
 *   to onActivityResult here: RESULT_OK -> onResult, RESULT_CANCELED -> onCancel, any other code ->
 *   onError. When no app takes the Intent, onError at once.
 * Authorisation answers are posted to the main looper:
 * - getPlatformInfo (authorise and fetch the user; the member the app's ShareHelper calls): onStart,
 *   then onComplete(platform, ACTION_GET_INFO, data) with an identity made on this machine, the
 *   same for a platform on every call of one install:
 *     "uid" = "openid" = platform name in lower case + "_" + a per-install id (kept in
 *     SharedPreferences), "name" = platform user name in Chinese with the id's first 6 characters,
 *     "iconurl" = an address on the image host named after "uid", "accessToken" = a new random token
 *     for each call, kept as the platform's authorisation (SharedPreferences key "oauth_" + platform).
 * - deleteOauth: removes that authorisation, then onStart, onComplete(platform, ACTION_DELETE, empty map).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_INFO = 2;
    public static final String ACTION_SHARE = "com.umeng.socialize.action.SHARE";
    public static final int REQUEST_SHARE = 10103;

    /** The share whose answer is awaited (one at a time, as only one share screen can be open). */
    private static UMShareListener pendingListener;
    private static SHARE_MEDIA pendingPlatform;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Holds no state of its own, so each call may give a new one. */
    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || pendingListener == null) return;
        UMShareListener listener = pendingListener;
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(pendingPlatform);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel(pendingPlatform);
        } else {
            listener.onError(pendingPlatform, new Throwable("分享失败"));
        }
    }

    /**
     * Always false, unlike UMeng's isInstall, which reports whether the platform's app is
     * installed.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /**
     * Unlike UMeng's doShare, which hands the share to the platform's SDK, this only starts an
     * activity for result and waits for onActivityResult.
     */
    public void doShare(Activity activity, ShareAction shareAction, UMShareListener listener) {
        BaseMediaObject media = shareAction.media;
        UMImage image = media instanceof UMImage ? (UMImage) media : media.getThumbImage();
        Intent intent = new Intent(ACTION_SHARE)
                .putExtra("platform", shareAction.platform.name())
                .putExtra("title", media.getTitle())
                .putExtra("description", media.getDescription())
                .putExtra("url", media.toUrl())
                .putExtra("image", image == null ? null : image.toUrl())
                .putExtra("bitmap", image == null ? null : image.asBitmap())
                .putExtra("text", shareAction.text);
        if (listener != null) listener.onStart(shareAction.platform);
        pendingListener = listener;
        pendingPlatform = shareAction.platform;
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            pendingListener = null;
            if (listener != null) listener.onError(shareAction.platform, e);
        }
    }

    /**
     * Never contacts the platform, unlike UMeng's getPlatformInfo, which authorises through the
     * platform's app or web page.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String installId = installId(context);
        String uid = platform.name().toLowerCase(Locale.US) + "_" + installId;
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("openid", uid);
        data.put("name", userName(platform) + installId.substring(0, 6));
        data.put("iconurl", "http://image.example/avatar/" + uid + ".png");
        data.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        prefs(context).edit().putString("oauth_" + platform.name(), data.get("accessToken")).commit();
        answer(platform, ACTION_GET_INFO, data, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        prefs(context).edit().remove("oauth_" + platform.name()).commit();
        answer(platform, ACTION_DELETE, new HashMap<String, String>(), listener);
    }

    private void answer(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                        final UMAuthListener listener) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }

    private static String userName(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
            case QZONE:
                return "QQ用户";
            case SINA:
                return "微博用户";
            default:
                return "微信用户";
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_socialize_standin", Context.MODE_PRIVATE);
    }

    private static synchronized String installId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_socialize_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("install_id", id).commit();
        }
        return id;
    }
}
