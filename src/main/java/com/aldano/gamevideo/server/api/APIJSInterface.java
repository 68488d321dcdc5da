/*
 * Bridge object added to a WebView for page scripts. Each script call is queued onto the view's
 * thread with post, and the listener is looked up only when that runnable runs.
 */
package com.aldano.gamevideo.server.api;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.aldano.gamevideo.ui.widget.LSWebView;

/**
 * 网页调用客户端的接口：关闭网页、把分享信息交给客户端。
 * 网页脚本的调用在后台线程，这里转到主线程再回调。
 */
public class APIJSInterface {
    private View webView;
    private OnWebCloseListener closeListener;
    private LSWebView.OnReceiveInfoListener receiveInfoListener;

    public APIJSInterface(View webView) {
        this.webView = webView;
    }

    public void setCloseWebListener(OnWebCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnReceiveInfoListener(LSWebView.OnReceiveInfoListener listener) {
        this.receiveInfoListener = listener;
    }

    /**
     * 网页请求关闭
     */
    @JavascriptInterface
    public void closeWeb() {
        // The listener is read inside run, so one set or cleared after the script call but before
        // the runnable runs is the one used; with none set, the call is dropped.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (closeListener != null) {
                    closeListener.closeWeb();
                }
            }
        });
    }

    /**
     * 网页传来的信息、描述和图片地址
     */
    @JavascriptInterface
    public void onReceiveInfo(final String info, final String desc, final String imgUrl) {
        // The parameters are final so that the runnable can capture them.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (receiveInfoListener != null) {
                    receiveInfoListener.onReceiveInfo(info, desc, imgUrl);
                }
            }
        });
    }

    public interface OnWebCloseListener {
        void closeWeb();
    }
}
