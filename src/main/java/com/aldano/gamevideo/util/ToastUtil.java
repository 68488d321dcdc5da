package com.aldano.gamevideo.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.library.log.DLOG;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.StringUtil;

/**
 * Toast显示提示框工具类，确保在主线程中调用
 */
public class ToastUtil {
    /**
     * 单例Toast
     */
    private static Toast currentToast;

    /**
     * 显示Toast
     *
     * @param text 显示文本
     */
    public static void showToast(String text) {
        // Work is posted to the main-looper handler, so the toast is always shown on the UI
        // thread. Null text is dropped silently.
        if (null != text && null != GameVideoApp.app) {
            Message msg = handler.obtainMessage(0);
            msg.obj = text;
            msg.sendToTarget();
        }
    }

    public static void showPlainToast(String text) {
        if (null != text && null != GameVideoApp.app) {
            // arg1 = 1 selects the plain system Toast instead of the shared custom-layout one.
            Message msg = handler.obtainMessage(0, 1, 0);
            msg.obj = text;
            msg.sendToTarget();
        }
    }

    /**
     * 展示带icon的toast
     *
     * @param text
     * @param iconId
     */
    public static void showToastWithIcon(String text, int iconId) {
        if (null != text && null != GameVideoApp.app) {
            Bundle data = new Bundle();
            data.putString("text", text);
            data.putInt("icon", iconId);
            // Sent as what = 1 with a Bundle so that the text and the icon travel together.
            handler.obtainMessage(1, data).sendToTarget();
        }
    }

    /**
     * Built when the class loads, so GameVideoApp.app must already be set before ToastUtil is
     * first touched.
     */
    static Handler handler = new Handler(GameVideoApp.app.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: { // 显示普通的toast,使用公共的单例currentToast
                    if (msg.arg1 == 0) {// 使用自定义布局的样式
                        // The shared toast is set to its position each time: case 0 at the
                        // bottom (60dp), case 1 centered.
                        if (currentToast == null) {
                            currentToast = new Toast(GameVideoApp.app);
                            currentToast.setDuration(Toast.LENGTH_SHORT);
                            LayoutInflater inflate = LayoutInflater.from(GameVideoApp.app);
                            View v = inflate.inflate(R.layout.view_toast, null);
                            currentToast.setView(v);
                        }
                        currentToast.setGravity(Gravity.BOTTOM, 0,
                                PhoneUtil.dipToPixel(60, GameVideoApp.app));

                        if (msg.obj != null) {
                            DLOG.d("toast", "msg:" + msg.obj.toString());
                            View v = currentToast.getView();
                            TextView text = (TextView) v.findViewById(R.id.toast);
                            text.setText(msg.obj.toString());
                            ImageView toastIcon = (ImageView) v.findViewById(R.id.icon_tip);
                            // The shared view may still show an icon from a previous icon toast,
                            // so it is hidden here.
                            toastIcon.setVisibility(View.GONE);
                            if (!StringUtil.isEmpty(msg.obj.toString()))
                                currentToast.show();
                        }
                    } else {
                        // A new Toast each time, independent of currentToast.
                        Toast.makeText(GameVideoApp.app, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                }

                case 1: {    // 显示带图片的toast
                    if (currentToast == null) {
                        currentToast = new Toast(GameVideoApp.app);
                        currentToast.setDuration(Toast.LENGTH_SHORT);
                        LayoutInflater inflate = LayoutInflater.from(GameVideoApp.app);
                        View v = inflate.inflate(R.layout.view_toast, null);
                        currentToast.setView(v);
                    }
                    currentToast.setGravity(Gravity.CENTER, 0, 0);

                    if (msg.obj != null) {
                        Bundle data = (Bundle) msg.obj;
                        String textStr = data.getString("text");
                        int iconId = data.getInt("icon");

                        View v = currentToast.getView();
                        TextView text = (TextView) v.findViewById(R.id.toast);
                        text.setText(textStr);
                        ImageView toastIcon = (ImageView) v.findViewById(R.id.icon_tip);
                        toastIcon.setImageResource(iconId);
                        toastIcon.setVisibility(View.VISIBLE);
                        if (!StringUtil.isEmpty(textStr))
                            currentToast.show();
                    }
                    break;
                }
            }
        }
    };

}
