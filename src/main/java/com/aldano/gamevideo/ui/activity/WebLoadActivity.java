/*
 * Plays a video's web page inside a fullscreen WebView. start puts a Video into the intent under
 * "video_object". initData reads it back, takes its play URL (or keeps the fixed default URL),
 * requests landscape and loads the page. VideoChromeClient moves the page's own fullscreen player
 * into videoContainer and hides the WebView, then reverses this on hide. The customView field is
 * the shared marker of that fullscreen state, and both the back key and hideCustomView depend on
 * it. VideoWebViewClient sends .flv links to an external player, answers "&vl=" requests with an
 * empty response, and starts every video element once a page finishes loading.
 */
package com.aldano.gamevideo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.library.base.BaseActivity;

public class WebLoadActivity extends BaseActivity {

    private View                           customView; //全屏的容器
    private FrameLayout                    videoContainer; //自定义一个容器用于全屏
    private WebView                        webView;
    private ImageButton                    backButton;
    private TextView                       titleView;
    private Video                          video;
    /**
     * Given by the WebView with the fullscreen view. It is invoked once that view is removed so
     * the page can restore its inline player.
     */
    private WebChromeClient.CustomViewCallback customViewCallback; //视频播放窗口的回调就口
    private VideoChromeClient chromeClient;
    /**
     * Set on each configuration change by onConfigurationChanged and tested in onShowCustomView.
     */
    private Boolean                            portrait  = true;
    /**
     * Loaded only when the intent carries no Video.
     */
    private String                             url       = "http://player.youku.com/embed/XOTIwNTQwNTY0";

    /**
     * Overridden with no body and no super call, so BaseActivity's version of this step does not
     * run for this activity.
     */
    @Override
    protected void setStatusBar(){
    }

    /**
     * WebView.onPause exists only from API 11, hence the version guard.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * The Video must be Serializable to go into the Bundle. No FLAG_ACTIVITY_NEW_TASK is added, so
     * context is expected to be an Activity.
     */
    public static void start(Context context, Video video){
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_object", video);
        Intent intent = new Intent(context, WebLoadActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Window features must be requested before the content view is set, which is why this runs in
     * the pre-layout hook.
     */
    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_load;
    }

    /**
     * WebView settings must be in place before initData calls loadUrl. JavaScript and DOM storage
     * let the embedded web player run.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    public void initView() {
        videoContainer = (FrameLayout)findViewById(R.id.video_view);
        webView = (WebView)findViewById(R.id.video_webview);
        backButton = (ImageButton)findViewById(R.id.ib_back);
        titleView= (TextView)findViewById(R.id.tv_title);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//适应内容大小
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // From API 21 this lets an https page pull http media and scripts; earlier versions have
        // no such setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A transparent background lets whatever lies behind the WebView show through.
        webView.setBackgroundColor(Color.TRANSPARENT); //背景
        // Kept in a field because hideCustomView calls it directly, outside the WebView.
        chromeClient = new VideoChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new VideoWebViewClient());
        backButton.setOnClickListener(this);
    }

    /**
     * webView must already be bound by initView. Without a Video the default URL loads and the
     * orientation is left alone.
     */
    @Override
    public void initData() {
        video = (Video) getIntent().getSerializableExtra("video_object");
        if(video!=null){
            this.url = video.getPlayUrl();
            Log.i("URL",": "+url);
            setLandscape(true);
        }
        webView.loadUrl(this.url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    public void setLandscape(boolean landscape){
        if(landscape){//横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {//竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * Back first leaves fullscreen video if it is showing. Otherwise the page is replaced with
     * about:blank so its media stops, and the activity finishes. False is returned for every key,
     * back included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//表示按返回键 时的操作
            if(isCustomViewShowing()){
                hideCustomView();
            }else {
                webView.loadUrl("about:blank");
                finish();
            }
        }
        return false;
    }


    /**
     * A non-null customView is the only record that fullscreen video is showing.
     */
    public boolean isCustomViewShowing() {
        return customView != null;
    }

    /**
     * Does nothing when no fullscreen view is showing, because onHideCustomView returns early.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    /**
     * Video Chrome Client(视频支持需要)
     */
    public class VideoChromeClient extends WebChromeClient{

        /**
         * Decoded on first request, then reused.
         */
        private Bitmap defaultPoster;
        private View placeholderView;

        /**
         * Landscape is requested and the WebView hidden before the duplicate check. If a view is
         * already showing, the new one is refused by reporting it hidden to its own callback, and
         * the first view stays.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if(portrait){ //竖屏

            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.GONE);
            //如果一个视图已经存在，那么立刻终止
            if(customView != null){
                callback.onCustomViewHidden();
                return;
            }
            videoContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }

        /**
         * The early return makes a second call a no-op. Portrait is requested whatever the
         * orientation was before fullscreen. The callback is told only after the view is out of
         * the container, and the WebView is shown again last.
         */
        @Override
        public void onHideCustomView() {
            if(customView == null){
                return;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }

        /**
         * WebView uses this image for a video element that has no poster of its own.
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            if(defaultPoster == null){
                defaultPoster = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
            }
            return defaultPoster;
        }

        /**
         * The page's title becomes the header text.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleView.setText(title);
        }
    }

    public class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("webviewtest","shouldOverrideUrlLoading: "+url);
            if (url.endsWith(".flv")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
                Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
                return true;
            }
            return false;
        }
        /**
         * A URL containing "&vl=" gets a response with no MIME type, encoding or data, so the
         * WebView fetches nothing for it. "...?id=1&vl=2" matches, but "...?vl=2" does not,
         * because the '&' is required. Other URLs take the default path.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.contains("&vl=")) {
                return new WebResourceResponse(null, null,  null);
            }
            return super.shouldInterceptRequest(view, url);
        }


        /**
         * Runs after every load, about:blank included, and calls play() on each video element the
         * page holds.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            webView.loadUrl("javascript:(function() { " + "var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}" + "})()");
        }
    }





    /**
     * The WebView must not be touched after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    // 记录当前屏幕方向是否为竖屏
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other orientation value leaves portrait unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
    }




}
