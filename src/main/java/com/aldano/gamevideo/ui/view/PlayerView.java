/*
 * Wraps a SuperVideoView from the GSY player library in a layout that sizes itself by play mode,
 * shows loading, error and replay overlays, and asks before playing over mobile data.
 * onFinishInflate finds the child views and configures the player; callers then set title and
 * cover and call play or playAt, which starts at once or waits for the mobile-data dialog. Player
 * callbacks come back through VideoAllCallBack, and the error callback saves a position that the
 * network listener registered in onResume uses to restart once the connection returns. Rotation
 * and back presses switch between the mode's embedded height and full screen.
 */
package com.aldano.gamevideo.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.ui.widget.video.SuperVideoView;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.dialog.NormalDialog;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.NetUtils;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.widget.ProgressBarCircular;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;

/**
 * Description: 简单播放器，该播放器默认大约占据16:9的空间， 使用setPlayMode改变大小
 */
public class PlayerView extends RelativeLayout implements View.OnClickListener, SuperVideoView.ActionListener, VideoAllCallBack {

    /** 正常模式，高度为（屏幕宽度 - 40dp）的9/16 **/
    public static final int MODE_NORMAL = 1;
    /** 播放列表模式，同正常模式 **/
    public static final int MODE_LIST = 2;
    /** 视频详情模式，高度为屏幕宽度的9/16 **/
    public static final int MODE_DETAIL = 3;
    /** 播放模式，高度为屏幕宽度的9/16 **/
    public static final int MODE_PLAY = 4;
    /** 可关闭模式，16:9 **/
    public static final int MODE_CLOSABLE = 5;
    /** 全屏模式，铺满全屏 **/
    public static final int MODE_FULLSCREEN = 6;

    /** 以下定义当前显示状态 **/
    /** 加载中 **/
    private static final int STATE_LOADING = 0;
    /** 错误 **/
    private static final int STATE_ERROR = 1;
    /** 网络错误 **/
    private static final int STATE_NET_ERROR = 2;
    /** 隐藏其他布局 **/
    private static final int STATE_HIDDEN = 3;
    /** 播放完成重播 **/
    private static final int STATE_REPLAY = 4;

    private static final String TAG = "PlayerView";

    /**
     * Child views are looked up in onFinishInflate, so each of these is null until the layout XML
     * has been inflated.
     */
    private SuperVideoView videoView;
    private View maskView;
    private LinearLayout stateLayout, wifiWarnLayout, replayLayout;
    private ImageButton tempBackButton;
    private ProgressBarCircular progressBar;
    private TextView stateText;
    private Button continueButton, cancelButton;

    /** 当前的播放模式 **/
    private int playMode = MODE_DETAIL;
    /** 视频地址，这里需要缓存一下避免在继续播放的时候丢失 **/
    private String videoUrl = "";
    /** 封面地址 **/
    private String coverImage;
    /** 视频名称 **/
    private String title;
    /** 外面设置的开始位置 **/
    private int startPosition = 0;
    /** 因播放错误保存上次的播放位置 **/
    private int savedPosition = 0;

    /**
     * Declared here but never assigned or read by the code in this class.
     */
    private OrientationUtils orientationUtils;
    /**
     * Set by the constructor and replaced on each setPlayMode call; setSystemUiFullscreen,
     * handleBack and the size calculations use it, and the first two cast it to Activity, so it
     * must be an Activity whenever they run.
     */
    private Context context;


    /****************************************************************************start**** 初始化 **********************************************************/
    public PlayerView(Context context) {
        // onFinishInflate runs only for views inflated from XML, so an instance built with this
        // constructor alone keeps all child views null.
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 设置播放窗口大小
     *
     * @param mode
     *         支持 {@code MODE_NORMAL, MODE_LIST, MODE_DETAIL, MODE_PLAY, MODE_CLOSABLE, MODE_FULLSCREEN}
     */
    public void setPlayMode(Context context, int mode) {
        // Before inflation tempBackButton is null, so the call only records context and mode and
        // nothing is resized until a call made after inflation.
        this.context = context;
        this.playMode = mode;
        if (tempBackButton != null) {
            if (playMode == MODE_FULLSCREEN) {
                // Full screen fills the parent, hides the temporary back button and the close and
                // TV views, and shows the status view.
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                        .MATCH_PARENT));
                tempBackButton.setVisibility(GONE);
                if (videoView != null) {
                    videoView.setCloseViewShown(false);
                    videoView.setTvViewShown(false);
                    videoView.setShowStatusViewShown(true);
                }
            } else if (mode == MODE_DETAIL || mode == MODE_PLAY || mode == MODE_CLOSABLE) {
                // Height is 9/16 of the screen width with integer division, so a 1080-pixel-wide
                // screen gives 1080 * 9 / 16 = 607; only MODE_CLOSABLE shows the close view.
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, GameVideoApp
                        .getScreenWidth() * 9 / 16));
                tempBackButton.setVisibility(VISIBLE);
                if (videoView != null) {
                    if (mode == MODE_CLOSABLE) {
                        videoView.setCloseViewShown(true);
                    } else {
                        videoView.setCloseViewShown(false);
                    }
                }
            } else {
                // MODE_NORMAL, MODE_LIST and any other value land here: 40dp is taken off the
                // width first, so at 3 pixels per dp a 1080 screen gives (1080 - 120) * 9 / 16 =
                // 540.
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (GameVideoApp
                        .getScreenWidth() - PhoneUtil.dipToPixel(40.0F, this.context)) * 9 / 16));
                tempBackButton.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout; initPlayer dereferences stateLayout and
        // videoView, so it has to run after these lookups.
        videoView = (SuperVideoView) findViewById(R.id.video_view);
        maskView = findViewById(R.id.mask_view);
        tempBackButton = (ImageButton) findViewById(R.id.ib_temp_back);
        stateLayout = (LinearLayout) findViewById(R.id.ll_state);
        wifiWarnLayout = (LinearLayout) findViewById(R.id.ll_wifi_warn);
        replayLayout = (LinearLayout) findViewById(R.id.ll_replay);
        progressBar = (ProgressBarCircular) findViewById(R.id.progressbar);
        stateText = (TextView) findViewById(R.id.tv_state);
        continueButton = (Button) findViewById(R.id.btn_continue);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        // 进行播放器的初始化
        initPlayer();

        // This view takes both the player lifecycle callbacks and the action clicks for close and
        // TV, whose handlers below do nothing.
        videoView.setVideoAllCallBack(this);
        videoView.setOnActionClickListener(this);
        tempBackButton.setOnClickListener(this);
        replayLayout.setOnClickListener(this);
        setClickable(true);
        videoView.setClickable(true);
        continueButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * All three overlays start hidden so a freshly inflated player shows only the video area.
     */
    private void initPlayer() {
        stateLayout.setVisibility(GONE);
        wifiWarnLayout.setVisibility(GONE);
        replayLayout.setVisibility(GONE);
        // 进行setup操作
        setupVideoView();
        // The player's own back button goes through handleBack, the same path as the temporary
        // back button.
        videoView.getBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        // Portrait enters the player's full screen and landscape leaves it; with an undefined
        // orientation the click does nothing.
        videoView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                if (getResources().getConfiguration().orientation == Configuration
                        .ORIENTATION_PORTRAIT) {
                    videoView.setFullscreen(true);
                } else if (getResources().getConfiguration().orientation == Configuration
                        .ORIENTATION_LANDSCAPE) {
                    videoView.setFullscreen(false);
                }
            }
        });
    }

    /**
     * Registering here and removing in onPause keeps the network listener active only between the
     * host's resume and pause, so the host must forward both calls.
     */
    public void onResume() {
        EventManager.ins().registListener(EventCodes.EVENT_NETWORK_CHANGED, eventListener);
        if (videoView != null) {
            videoView.onVideoResume();
        }
    }

    public void onPause() {
        EventManager.ins().removeListener(EventCodes.EVENT_NETWORK_CHANGED, eventListener);
        if (videoView != null) {
            videoView.onVideoPause();
        }
    }

    /**
     * Releases only this player; releaseAllVideos below goes further.
     */
    public void release() {
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * Clears the standard callback on this player and then calls the library's static release for
     * all videos, which reaches players beyond this one.
     */
    public void releaseAllVideos() {
        if (videoView != null) {
            videoView.setStandardVideoAllCallBack(null);
        }
        GSYVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel hides both overlays and then behaves like a back press.
            case R.id.btn_cancel: //取消播放
                wifiWarnLayout.setVisibility(GONE);
                stateLayout.setVisibility(GONE);
                handleBack();
                break;
            case R.id.ib_temp_back:
                handleBack();
                break;
            // Continue reuses the cached videoUrl through play, which restarts from the beginning
            // because play resets startPosition to 0.
            case R.id.btn_continue: //继续播放
                wifiWarnLayout.setVisibility(GONE);
                play(videoUrl);
                break;
            // Replay hides its overlay and restarts the current source, which onAutoComplete left
            // set up.
            case R.id.ll_replay:
                replayLayout.setVisibility(GONE);
                if (videoView != null) {
                    videoView.startPlayLogic();
                }
                break;

        }
    }

    /**
     * Landscape enters full screen and portrait leaves it, so rotating the device resizes the view
     * without any button press.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //如果旋转了就全屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreen(true);
        } else if (getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT) {
            setFullscreen(false);
        }
    }

    /**
     * Unlike setPlayMode this dereferences tempBackButton and videoView without checks, so it may
     * only run after inflation.
     */
    public void setFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            setSystemUiFullscreen(true);
            tempBackButton.setVisibility(GONE);
            videoView.setShowStatusViewShown(true);
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                    .MATCH_PARENT));
        } else {
            setSystemUiFullscreen(false);
            tempBackButton.setVisibility(VISIBLE);
            videoView.setShowStatusViewShown(false);
            // Leaving full screen restores the mode's embedded height; any mode other than DETAIL,
            // PLAY and CLOSABLE, MODE_FULLSCREEN included, gets the narrower width-minus-40dp
            // height.
            if (playMode == MODE_DETAIL || playMode == MODE_PLAY || playMode == MODE_CLOSABLE) {
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, GameVideoApp
                        .getScreenWidth() * 9 / 16));
            } else {
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (GameVideoApp
                        .getScreenWidth() - PhoneUtil.dipToPixel(40.0F, context)) * 9 / 16));
            }
        }
    }

    private void setSystemUiFullscreen(boolean isFullscreen) {
        // These layout flags let the content be laid out under the status and navigation bars,
        // matching the MATCH_PARENT size set by setFullscreen.
        if (isFullscreen) {
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View
                    .SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
                    .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            int uiVisible;
            // SYSTEM_UI_FLAG_IMMERSIVE exists from API 19 (KitKat); older releases get low-profile
            // dimming instead, and either is combined with LAYOUT_STABLE while the
            // layout-fullscreen flags are dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiVisible = View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                uiVisible = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility
                    (uiVisible | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void setupVideoView() {
        // This thumbnail ImageView is the one setCoverImage loads the cover into, cropped to fill
        // the player area.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoView.setThumbImageView(imageView);
        //设置旋转ICON
        videoView.setShrinkImageRes(R.drawable.ic_video_toembedd);
        videoView.setEnlargeImageRes(R.drawable.ic_video_tofullscreen);
        videoView.setIsTouchWiget(true);
        videoView.setIsTouchWigetFull(true);
        videoView.setShowFullAnimation(false);
        videoView.setNeedShowWifiTip(true);
        // GSYVideoManager is a process-wide singleton, so this 30000 timeout setting applies to
        // every player using it, not only this view.
        GSYVideoManager.instance().setTimeOut(30000, true);
    }
    /****************************************************************************end**** 初始化 *************************************************************/


    /****************************************************************************start**** 数据显示 *********************************************************/
    /**
     * 设置视频名称
     *
     * @param videoName
     */
    public void setTitle(String videoName) {
        // Only stored; playAt passes it to the player's setUp, so it must be set before playing to
        // appear.
        this.title = videoName;
    }

    /**
     * 设置封面图
     *
     * @param coverImage
     */
    public void setCoverImage(String coverImage) {
        // Loads at once into the thumbnail made by setupVideoView; before inflation videoView is
        // null and no load happens.
        this.coverImage = coverImage;
        if (videoView != null && videoView.getThumbImageView() != null) {
            ImageLoader.getInstance().loadImage(context, coverImage, 0, (ImageView) videoView.getThumbImageView());
        }
    }

    public void play(String videoUrl) {
        // Always starts from the beginning, overwriting any start position stored earlier.
        playAt(videoUrl, 0);
    }

    /**
     * 播放视频
     *
     * @param videoUrl
     *         视频地址
     * @param startPosition
     *         开始的位置
     */
    public void playAt(String videoUrl, int startPosition) {
        // Both values are stored before the empty check so the mobile-data dialog and the continue
        // button can reuse them.
        this.startPosition = startPosition;
        this.videoUrl = videoUrl;
        // A null or empty address only shows a toast and leaves the player untouched.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtil.showToast(GameVideoApp.getString(R.string.video_url_empty));
        } else {
            // The source is set up even on mobile data, so the dialog's OK button only has to seek
            // and start.
            videoView.setUp(videoUrl, true, new File(GameVideoApp.cachePath), title);
            // On mobile data playback waits for the dialog instead of starting here.
            if (NetUtils.isMobile(context)) {
                showMobileDataDialog();
            } else {
                // A start position of 0 or below means play from the beginning, so no seek is set.
                if (this.startPosition > 0) {
                    videoView.setSeekOnStart(this.startPosition);
                }
                videoView.startPlayLogic();
                // The player's top bar is hidden right after starting; onPrepared hides it again
                // in portrait once the video is ready.
                videoView.getCurrentPlayer().findViewById(R.id.layout_top).setVisibility(View.GONE);
            }
        }
    }

    /**
     * In landscape outside MODE_FULLSCREEN back forces portrait and leaves the player's full
     * screen instead of leaving the screen; otherwise, and always in MODE_FULLSCREEN, it forwards
     * to the Activity's onBackPressed.
     */
    public void handleBack() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && playMode != PlayerView.MODE_FULLSCREEN) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoView.setFullscreen(false);
        } else {
            ((Activity) context).onBackPressed();
        }
    }

    public int getPlayPosition() {
        // Returns 0 before inflation instead of failing.
        return videoView == null ? 0 : videoView.getCurrentPositionWhenPlaying();
    }

    public int getDuration() {
        return videoView == null ? 0 : videoView.getDuration();
    }

    /**
     * 获取已播放百分比 0 - 100
     */
    public int getFraction() {
        // Percent reached from the shared media player's position, e.g. position 30000 with
        // duration 120000 gives 30000 * 100 / 120000 = 25; no view or zero duration returns 0
        // instead of dividing by zero.
        return videoView == null || videoView.getDuration() == 0 ? 0 : (int)GSYVideoManager
                .instance().getMediaPlayer().getCurrentPosition() * 100 / videoView.getDuration
                ();
    }

    public boolean isPlaying() {
        // Asks the media player held by the GSY manager singleton, not this view's videoView.
        return GSYVideoManager.instance().getMediaPlayer().isPlaying();
    }
    /****************************************************************************end**** 数据显示 ***********************************************************/

    /****************************************************************************start**** 显示当前状态 *****************************************************/
    /**
     * 显示当前的状态，支持 STATE_LOADING,STATE_ERROR,STATE_NET_ERROR,STATE_HIDDEN,STATE_REPLAY
     *
     * @param stateCode
     */
    private void showState(int stateCode) {
        switch (stateCode) {
            // Loading, error and network error all show the state layout with the spinner and
            // differ only in the text.
            case STATE_LOADING:
                replayLayout.setVisibility(GONE);
                stateLayout.setVisibility(VISIBLE);
                wifiWarnLayout.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                stateText.setText(GameVideoApp.getString(R.string.video_state_loading));
                break;

            case STATE_ERROR:
                replayLayout.setVisibility(GONE);
                stateLayout.setVisibility(VISIBLE);
                wifiWarnLayout.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                stateText.setText(GameVideoApp.getString(R.string.video_state_error));
                break;

            case STATE_NET_ERROR:
                replayLayout.setVisibility(GONE);
                stateLayout.setVisibility(VISIBLE);
                wifiWarnLayout.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                stateText.setText(GameVideoApp.getString(R.string.video_state_net_error));
                break;

            // Replay hides the other two overlays; tapping the replay layout then restarts through
            // onClick.
            case STATE_REPLAY:
                stateLayout.setVisibility(GONE);
                wifiWarnLayout.setVisibility(GONE);
                replayLayout.setVisibility(VISIBLE);
                break;

            // Hidden clears only the state and replay overlays; the Wi-Fi warning layout keeps its
            // current visibility.
            case STATE_HIDDEN:
                replayLayout.setVisibility(GONE);
                stateLayout.setVisibility(GONE);
                break;
        }
    }
    /****************************************************************************end**** 显示当前状态 *******************************************************/


    /****************************************************************************start**** 播放监听 *********************************************************/
    @Override
    public void onPrepared(String url, Object... objects) {
        // 视频加载出来，如果竖屏，那么设置顶部布局隐藏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In landscape the top bar is left as the player sets it.
            videoView.getCurrentPlayer().findViewById(R.id.layout_top).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickStartIcon(String url, Object... objects) {

    }

    @Override
    public void onClickStartError(String url, Object... objects) {

    }

    @Override
    public void onClickStop(String url, Object... objects) {

    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {

    }

    @Override
    public void onClickResume(String url, Object... objects) {

    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {

    }

    @Override
    public void onClickSeekbar(String url, Object... objects) {

    }

    @Override
    public void onClickSeekbarFullscreen(String url, Object... objects) {

    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
        // 显示replay
        showState(STATE_REPLAY);
        // Controls are also hidden, leaving the replay overlay as the visible way to restart.
        videoView.hideControlsAnimated();
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {

    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {

    }

    @Override
    public void onQuitSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onEnterSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekVolume(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekPosition(String url, Object... objects) {
        // 这里监听到调整播放进度的时候，显示控制器
        if (!videoView.isControlsShown()) {
            // toggleControls is called only when controls are hidden, because toggling shown
            // controls would hide them.
            videoView.toggleControls();
        }
    }

    @Override
    public void onTouchScreenSeekLight(String url, Object... objects) {

    }

    @Override
    public void onPlayError(String url, Object... objects) {
        if (videoView != null) {
            // The position is taken from the shared media player so the network listener can
            // resume from it after the connection returns.
            savedPosition = (int)GSYVideoManager.instance().getMediaPlayer().getCurrentPosition
                    ();
        }
        // 播放错误
        showState(STATE_ERROR);
    }

    @Override
    public void onClickStartThumb(String url, Object... objects) {

    }

    @Override
    public void onClickBlank(String url, Object... objects) {

    }

    @Override
    public void onClickBlankFullscreen(String url, Object... objects) {

    }

    @Override
    public void onCloseClick() {

    }

    @Override
    public void onTvClick() {

    }

    /**
     * Forwards a caller's listener to the video view; before inflation videoView is null and
     * nothing is set.
     */
    public void setOnActionClickListener(SuperVideoView.ActionListener onActionClickListener) {
        if (videoView != null) {
            videoView.setOnActionClickListener(onActionClickListener);
        }
    }

    /**
     * 显示移动数据流量的提示框
     */
    private void showMobileDataDialog() {
        // Mobile data is checked again, so the dialog appears only while the connection is still
        // mobile.
        if (NetUtils.isMobile(context)) {
            NormalDialog dia = new NormalDialog(context);
            dia.setTextDes(GameVideoApp.getString(R.string.video_mobile_dialog_text));
            dia.setButton1(GameVideoApp.getString(R.string.video_mobile_dialog_ok_text),
                    new NormalDialog.DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v, NormalDialog dialog) {
                            // OK repeats playAt's non-mobile path: seek to the stored start
                            // position if positive, start, then hide the top bar.
                            dialog.dismiss();
                            // 点击确定继续播放
                            if (videoView != null) {
                                if (startPosition > 0) {
                                    videoView.setSeekOnStart(startPosition);
                                }
                                videoView.startPlayLogic();
                                videoView.getCurrentPlayer().findViewById(R.id.layout_top)
                                        .setVisibility(View.GONE);
                            }
                        }
                    });
            dia.setButton2(GameVideoApp.getString(R.string.video_mobile_dialog_cancel_text),
                    new NormalDialog.DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v, NormalDialog dialog) {
                            // Cancel only dismisses, so the source stays set up but playback does
                            // not start.
                            dialog.dismiss();
                        }
                    });

            dia.show();


        }
    }
    /****************************************************************************end**** 播放监听 ***********************************************************/


    /****************************************************************************start**** 网络监听 *********************************************************/
    EventListener eventListener = new EventListener() {
        // Runs only between onResume and onPause, the span in which the listener is registered.
        @Override
        public void handleMessage(int eventCode, int arg1, int arg2, Object obj) {
            switch (eventCode) {
                case EventCodes.EVENT_NETWORK_CHANGED:// 网络状态变化
                    // In MODE_FULLSCREEN the event is ignored entirely, including the restart
                    // after an error.
                    if (playMode != PlayerView.MODE_FULLSCREEN) {// 全屏不提示
                        int netWorkType = NetUtils.getNetWorkType(context);
                        // A network type of 0 shows the interruption toast; any other value is
                        // handled as a restored connection.
                        if (netWorkType == 0) {
                            ToastUtil.showToast(GameVideoApp.getString(R.string.network_interrupt));
                        } else {
                            // 网络恢复时隐藏状态布局
                            showState(STATE_HIDDEN);
                            // 如果当前状态为7（出错），那么重新开始播放
                            if (videoView.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_ERROR) {
                                // 如果有保存的position，那么从该位置开始播放
                                if (savedPosition > 0) {
                                    // Cleared after use so the same saved position is not sought
                                    // again on a later recovery.
                                    videoView.setSeekOnStart(savedPosition);
                                    savedPosition = 0;
                                }
                                // Restarts only a player that is in the error state; a playing or
                                // paused player is left alone.
                                videoView.startPlayLogic();
                            }
                        }
                    }
                    break;
            }
        }
    };
    /****************************************************************************end**** 网络监听 ***********************************************************/

}
