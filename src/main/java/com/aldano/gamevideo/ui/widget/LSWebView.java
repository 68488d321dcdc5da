/*
 * WebView with JavaScript and DOM storage enabled, an APIJSInterface bridge exposed to page
 * scripts, and every link loaded in place. Page start and finish events go to an
 * OnOpenUrlListener, and titles and icons go to an OnReceiveInfoListener. That same listener is
 * also handed to the bridge, so page scripts reach it too. The back key can optionally step
 * through the page history before falling through to normal handling.
 */
package com.aldano.gamevideo.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldano.gamevideo.server.api.APIJSInterface;

/**
 * 通用网页控件：页面开始、结束加载和标题、图标回调给监听，网页可通过 APIJSInterface 调用客户端
 */
public class LSWebView extends WebView {
    /**
     * 网页脚本中 APIJSInterface 的对象名
     */
    private static final String JS_INTERFACE_NAME = "APIJSInterface";

    /**
     * Off by default, so the back key is handled normally until setInterceptBack(true) is called.
     */
    private boolean interceptBack = false;
    private OnReceiveInfoListener receiveInfoListener;
    private OnOpenUrlListener openUrlListener;
    private APIJSInterface jsInterface;

    public LSWebView(Context context) {
        super(context);
        // Both constructors run init, so the settings, bridge and clients are present however the
        // view is created.
        init();
    }

    public LSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Created before any setter can run, so setOnReceiveInfoListener and setCloseWebListener
        // can forward to it at any time after construction.
        jsInterface = new APIJSInterface(this);
        // Page scripts see the methods the bridge exposes as a global object under this name.
        addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 链接在本控件内打开
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (openUrlListener != null) {
                    // The order for each page is onUrlOpened and showLoading, then later
                    // hideLoading and onWebShown. Nothing is sent while no listener is set.
                    openUrlListener.onUrlOpened(url);
                    openUrlListener.showLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (openUrlListener != null) {
                    openUrlListener.hideLoading();
                    openUrlListener.onWebShown();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 页面没有标题时内核会以网址作标题，这种不回调
                if (receiveInfoListener != null && !TextUtils.equals(title, view.getUrl())) {
                    receiveInfoListener.onTitleReceived(title);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                // Icons pass through with no filtering, unlike titles.
                if (receiveInfoListener != null) {
                    receiveInfoListener.onIconReceived(icon);
                }
            }
        });
    }

    /**
     * @param intercept true 时返回键先后退网页历史
     */
    public void setInterceptBack(boolean intercept) {
        this.interceptBack = intercept;
    }

    public void setOnReceiveInfoListener(OnReceiveInfoListener listener) {
        this.receiveInfoListener = listener;
        // The same listener goes to the bridge, so info sent by the page and page titles share one
        // receiver.
        jsInterface.setOnReceiveInfoListener(listener);
    }

    public void setOnOpenUrlListener(OnOpenUrlListener listener) {
        this.openUrlListener = listener;
    }

    public void setCloseWebListener(APIJSInterface.OnWebCloseListener listener) {
        jsInterface.setCloseWebListener(listener);
    }

    public void loadWebUrl(String url) {
        // Null or empty addresses are ignored and nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All three must hold: interception is on, the key is BACK, and there is history to return
        // to. Otherwise the default WebView handling runs.
        if (interceptBack && keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面打开、显示和加载状态
     */
    public interface OnOpenUrlListener {
        void onWebShown();

        void onUrlOpened(String url);

        void showLoading();

        void hideLoading();
    }

    /**
     * 网页的标题、图标和网页传来的信息
     */
    public interface OnReceiveInfoListener {
        void onTitleReceived(String title);

        void onIconReceived(Bitmap bitmap);

        void onReceiveInfo(String info, String desc, String imgUrl);
    }
}
