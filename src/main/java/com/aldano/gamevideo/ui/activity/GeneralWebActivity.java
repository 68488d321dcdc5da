/*
 * Shows a URL in the app's LSWebView. Its static helpers pack the URL, an optional title and a
 * push flag into the intent and add FLAG_ACTIVITY_NEW_TASK, which Android requires when the
 * context is not an activity. initView routes the web view's callbacks to this page, and initData
 * loads the URL and, if a title was given, shows it together with the title bar. Without one, the
 * first title the page reports fills the bar. The view's loading callbacks show and hide a dialog
 * that a touch outside cannot dismiss, and Back steps through web history before closing the page.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.api.APIJSInterface;
import com.aldano.gamevideo.ui.widget.LSWebView;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.dialog.LoadingDialog;

/**
 * 通用WEBVIEW
 */
public class GeneralWebActivity extends BaseActivity implements APIJSInterface.OnWebCloseListener, LSWebView.OnReceiveInfoListener, LSWebView.OnOpenUrlListener {

    private final static String TAG = "GeneralWebView";

    private TextView titleView;
    private ImageButton backButton;
    private LSWebView webView;
    private ImageButton shareButton;
    private View titleBar;
    /**
     * Starts empty, but initData overwrites it with the "web_url" extra, which is null when the
     * caller supplied none.
     */
    private String url = "";
    private boolean fromPush = false;
    private String pageTitle = "";
    private LoadingDialog loadingDialog;

    /**
     * Sends isFromPush as false; startWithUrl sets no title, so pages opened that way depend on
     * onTitleReceived to show the bar.
     */
    public static void startWithTitle(Context context, String title, String url) {
        Intent intent = new Intent(context, GeneralWebActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("title", title);
        intent.putExtra("isFromPush", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWithUrl(Context context, String url, boolean isFromPush) {
        Intent intent = new Intent(context, GeneralWebActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("isFromPush", isFromPush);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static void startWithUrlAndTitle(Context context, String url, boolean isFromPush, String title){
        Intent intent = new Intent(context, GeneralWebActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("title" , title);
        intent.putExtra("isFromPush", isFromPush);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_general_web;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleView = (TextView)findViewById(R.id.title);
        backButton = (ImageButton)findViewById(R.id.ib_back);
        webView = (LSWebView) findViewById(R.id.webview);
        webView.setInterceptBack(true);
        // Of the callbacks registered here, only the title and loading ones do anything on this
        // page; the icon, info, shown, URL-opened and close callbacks are empty.
        webView.setOnReceiveInfoListener(this);
        webView.setOnOpenUrlListener(this);
        webView.setCloseWebListener(this);
        shareButton = (ImageButton)findViewById(R.id.ib_share);
        // The share button is hidden, and onClick has no case for it.
        shareButton.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("web_url");
        webView.loadWebUrl(url);
        fromPush = getIntent().getExtras().getBoolean("isFromPush");
        pageTitle = getIntent().getExtras().getString("title");
        // A title from the intent makes the bar visible at once, which then stops onTitleReceived
        // from replacing it.
        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWebShown() {

    }

    @Override
    public void onUrlOpened(String url) {

    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onTitleReceived(String title) {
        // Fills and shows the bar only while it is GONE; once it is visible, later titles are
        // ignored, so the first one wins.
        if (titleBar.getVisibility() == View.GONE){
            titleView.setText(title);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onIconReceived(Bitmap bitmap) {

    }

    @Override
    public void onReceiveInfo(String info, String desc, String imgUrl) {

    }

    @Override
    public void closeWeb() {

    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's own history and closes the activity only when there
        // is none; the toolbar back button takes the same path through onClick.
        if (webView!=null && webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
