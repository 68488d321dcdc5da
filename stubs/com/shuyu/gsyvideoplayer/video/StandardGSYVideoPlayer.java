/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer.video), which is
 * not served: the player's controls over the stand-in playback of GSYVideoPlayer.
 * - changeUiTo...() set the visibility of the top and bottom bars, the start button and the thumb
 *   for each state; in PLAYING the bars hide (hideAllWidget) 2.5 s after they were shown.
 * - Start button: starts (asking first through showWifiDialog on a mobile network when
 *   setNeedShowWifiTip is on), pauses or resumes. Thumb: starts when nothing plays. Fullscreen
 *   button: opens or closes the fullscreen copy; back button: closes it.
 * - A tap elsewhere calls onClickBlank (onClickBlankFullscreen on the copy) and onClickUiToggle();
 *   a double tap touchDoubleUp() (pause/resume). When touch is on (setIsTouchWiget /
 *   setIsTouchWigetFull), a sideways drag seeks (showProgressDialog), an upright drag on the right
 *   half sets the music volume (showVolumeDialog) and on the left half the window brightness
 *   (showBrightnessDialog); the dialogs close when the finger lifts.
 * No drawables of its own: the start button shows the framework play/pause images.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.Locale;

/**
 * Abstract here, so it cannot be created directly or placed in a layout, whereas the library's
 * StandardGSYVideoPlayer is a concrete class.
 */
public abstract class StandardGSYVideoPlayer extends GSYVideoPlayer {
    private static final int HIDE_DELAY_MS = 2500;
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SEEK = 1;
    private static final int GESTURE_VOLUME = 2;
    private static final int GESTURE_LIGHT = 3;

    // No field initializers here: subclasses set these from init(), which runs in the super
    // constructor, before initializers of this class would run. 0 / null = white / default.
    protected int mDialogProgressHighLightColor;
    protected int mDialogProgressNormalColor;
    protected Dialog mProgressDialog;
    protected Dialog mVolumeDialog;
    protected Dialog mBrightnessDialog;
    private Drawable mDialogProgressBarDrawable;
    private Drawable mDialogVolumeProgressDrawable;

    private TextView mSeekTimeText;
    private TextView mTotalTimeText;
    private ProgressBar mSeekProgressBar;
    private ProgressBar mVolumeProgressBar;
    private TextView mBrightnessText;
    private Runnable mHideRunnable;
    private GestureDetector mGestureDetector;
    private int mGesture;
    private float mDownX;
    private float mDownY;
    private long mGestureStartPosition;
    private long mSeekTarget;
    private int mGestureStartVolume;
    private float mGestureStartLight;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        setVideoAllCallBack(callBack);
    }

    /** Colours of the seek dialog's position (highLight) and total time (normal). */
    public void setDialogProgressColor(int highLightColor, int normalColor) {
        mDialogProgressHighLightColor = highLightColor;
        mDialogProgressNormalColor = normalColor;
    }

    /** Progress drawable of the volume dialog's bar. */
    public void setDialogVolumeProgressBar(Drawable drawable) {
        mDialogVolumeProgressDrawable = drawable;
    }

    /** Progress drawable of the seek dialog's bar. */
    public void setDialogProgressBar(Drawable drawable) {
        mDialogProgressBarDrawable = drawable;
    }

    /****************************** states ******************************/

    private void showWidgets(int top, int bottom, int start, int thumb) {
        setViewShowState(mTopContainer, top);
        setViewShowState(mBottomContainer, bottom);
        setViewShowState(mStartButton, start);
        setViewShowState(mThumbImageViewLayout, thumb);
    }

    @Override
    protected void changeUiToNormal() {
        showWidgets(VISIBLE, INVISIBLE, VISIBLE, VISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        showWidgets(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPrepareingClear() {
        showWidgets(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        showWidgets(VISIBLE, VISIBLE, VISIBLE, INVISIBLE);
        if (mHideRunnable == null) {
            mHideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mCurrentState == CURRENT_STATE_PLAYING && mBottomContainer != null
                            && mBottomContainer.getVisibility() == VISIBLE) {
                        hideAllWidget();
                    }
                }
            };
        }
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }

    protected void changeUiToPlayingClear() {
        changeUiToClear();
    }

    @Override
    protected void changeUiToPauseShow() {
        showWidgets(VISIBLE, VISIBLE, VISIBLE, INVISIBLE);
    }

    /** Not reached by the stand-in: nothing buffers. */
    protected void changeUiToPlayingBufferingShow() {
        showWidgets(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        showWidgets(VISIBLE, VISIBLE, VISIBLE, VISIBLE);
    }

    protected void changeUiToCompleteClear() {
        showWidgets(INVISIBLE, INVISIBLE, VISIBLE, VISIBLE);
    }

    protected void changeUiToClear() {
        showWidgets(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    /** Shows the controls of the current state when the bottom bar is hidden, else clears them. */
    protected void onClickUiToggle() {
        boolean shown = mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE;
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                if (shown) changeUiToPrepareingClear();
                else changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                if (shown) changeUiToPlayingClear();
                else changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                if (shown) changeUiToClear();
                else changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                if (shown) changeUiToCompleteClear();
                else changeUiToCompleteShow();
                break;
        }
    }

    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /****************************** clicks ******************************/

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStart();
        } else if (v == mThumbImageViewLayout) {
            if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartThumb(mOriginUrl, mTitle, this);
                startOrAsk();
            } else {
                clickBlank();
            }
        } else if (v == mFullscreenButton) {
            if (mIfCurrentIsFullscreen) backFromWindowFull(getContext());
            else startWindowFullscreen(getContext(), true, true);
        } else if (v == mBackButton) {
            if (mIfCurrentIsFullscreen) backFromWindowFull(getContext());
        }
    }

    private void clickStart() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_AUTO_COMPLETE:
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartIcon(mOriginUrl, mTitle, this);
                startOrAsk();
                break;
            case CURRENT_STATE_ERROR:
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartError(mOriginUrl, mTitle, this);
                startPlayLogic();
                break;
            case CURRENT_STATE_PLAYING:
                pausePlay();
                if (mVideoAllCallBack == null) break;
                if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickStopFullscreen(mOriginUrl, mTitle, this);
                else mVideoAllCallBack.onClickStop(mOriginUrl, mTitle, this);
                break;
            case CURRENT_STATE_PAUSE:
                resumePlay();
                if (mVideoAllCallBack == null) break;
                if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickResumeFullscreen(mOriginUrl, mTitle, this);
                else mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
                break;
        }
    }

    private void startOrAsk() {
        if (mNeedShowWifiTip && isMobileNetwork()) showWifiDialog();
        else startPlayLogic();
    }

    private boolean isMobileNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // With no connected network, or when the permission check throws, this gives false and
            // playback starts without asking; the library asks whenever Wi-Fi is not connected,
            // and it does not ask for local file urls.
            return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException e) {
            return false;
        }
    }

    private void clickBlank() {
        if (mVideoAllCallBack != null) {
            if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickBlankFullscreen(mOriginUrl, mTitle, this);
            else mVideoAllCallBack.onClickBlank(mOriginUrl, mTitle, this);
        }
        onClickUiToggle();
    }

    /** Double tap: pauses or resumes. */
    protected void touchDoubleUp() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) clickStart();
    }

    /** Asks whether to play on a mobile network; "继续播放" starts. */
    protected void showWifiDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage("当前为非WiFi网络，继续播放将消耗流量，是否继续？")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startPlayLogic();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /****************************** touch ******************************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    clickBlank();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    touchDoubleUp();
                    return true;
                }
            });
        }
        mGestureDetector.onTouchEvent(event);
        boolean touchOn = mIfCurrentIsFullscreen ? mIsTouchWigetFull : mIsTouchWiget;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mGesture = GESTURE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchOn && getWidth() > 0 && getHeight() > 0) onDrag(event.getX() - mDownX, event.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGesture == GESTURE_SEEK) seekTo(mSeekTarget);
                if (mGesture != GESTURE_NONE) dismissGestureDialogs();
                mGesture = GESTURE_NONE;
                break;
        }
        return true;
    }

    private void onDrag(float dx, float dy) {
        if (mGesture == GESTURE_NONE) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            boolean sideways = Math.abs(dx) >= Math.abs(dy);
            if (sideways && Math.abs(dx) > slop
                    && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
                mGesture = GESTURE_SEEK;
                mGestureStartPosition = getCurrentPositionWhenPlaying();
            } else if (!sideways && Math.abs(dy) > slop) {
                if (mDownX > getWidth() / 2f) {
                    mGesture = GESTURE_VOLUME;
                    AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    mGestureStartVolume = max == 0 ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
                } else {
                    mGesture = GESTURE_LIGHT;
                    Activity activity = findActivity(getContext());
                    float light = activity == null ? -1 : activity.getWindow().getAttributes().screenBrightness;
                    mGestureStartLight = light < 0 ? 0.5f : light;
                }
            }
        }
        if (mGesture == GESTURE_SEEK) {
            long duration = getDuration();
            mSeekTarget = Math.max(0, Math.min(duration, mGestureStartPosition + (long) (dx * duration / getWidth())));
            showProgressDialog(dx, stringForTime(mSeekTarget), (int) mSeekTarget, stringForTime(duration), (int) duration);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onTouchScreenSeekPosition(mOriginUrl, mTitle, this);
        } else if (mGesture == GESTURE_VOLUME) {
            int percent = Math.max(0, Math.min(100, mGestureStartVolume - (int) (dy * 100 / getHeight())));
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, percent * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
            showVolumeDialog(-dy, percent);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onTouchScreenSeekVolume(mOriginUrl, mTitle, this);
        } else if (mGesture == GESTURE_LIGHT) {
            float light = Math.max(0.01f, Math.min(1f, mGestureStartLight - dy / getHeight()));
            Activity activity = findActivity(getContext());
            if (activity != null) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = light;
                activity.getWindow().setAttributes(lp);
            }
            showBrightnessDialog(light);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onTouchScreenSeekLight(mOriginUrl, mTitle, this);
        }
    }

    private static String stringForTime(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /****************************** dialogs ******************************/

    /** Seek dialog: position (highlight colour) / total time (normal colour) and a bar. */
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        // Built in code rather than from a layout; deltaX is ignored here, whereas the library
        // uses its sign to show a forward or backward icon.
        if (mProgressDialog == null) {
            LinearLayout layout = dialogLayout();
            LinearLayout row = new LinearLayout(getContext());
            mSeekTimeText = new TextView(getContext());
            mTotalTimeText = new TextView(getContext());
            row.addView(mSeekTimeText);
            row.addView(mTotalTimeText);
            layout.addView(row);
            mSeekProgressBar = dialogBar(mDialogProgressBarDrawable);
            layout.addView(mSeekProgressBar);
            mProgressDialog = createDialog(layout);
        }
        mSeekTimeText.setTextColor(mDialogProgressHighLightColor != 0 ? mDialogProgressHighLightColor : Color.WHITE);
        mTotalTimeText.setTextColor(mDialogProgressNormalColor != 0 ? mDialogProgressNormalColor : Color.WHITE);
        mSeekTimeText.setText(seekTime);
        mTotalTimeText.setText(" / " + totalTime);
        mSeekProgressBar.setProgress(totalTimeDuration <= 0 ? 0 : (int) (seekTimePosition * 100L / totalTimeDuration));
        if (!mProgressDialog.isShowing()) mProgressDialog.show();
    }

    /** Volume dialog: a bar at volumePercent. */
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        if (mVolumeDialog == null) {
            LinearLayout layout = dialogLayout();
            mVolumeProgressBar = dialogBar(mDialogVolumeProgressDrawable);
            layout.addView(mVolumeProgressBar);
            mVolumeDialog = createDialog(layout);
        }
        mVolumeProgressBar.setProgress(volumePercent);
        if (!mVolumeDialog.isShowing()) mVolumeDialog.show();
    }

    /** Brightness dialog: percent (0..1) as a percentage. */
    protected void showBrightnessDialog(float percent) {
        if (mBrightnessDialog == null) {
            LinearLayout layout = dialogLayout();
            mBrightnessText = new TextView(getContext());
            mBrightnessText.setTextColor(Color.WHITE);
            layout.addView(mBrightnessText);
            mBrightnessDialog = createDialog(layout);
        }
        mBrightnessText.setText("亮度 " + (int) (percent * 100) + "%");
        if (!mBrightnessDialog.isShowing()) mBrightnessDialog.show();
    }

    private void dismissGestureDialogs() {
        Dialog[] dialogs = {mProgressDialog, mVolumeDialog, mBrightnessDialog};
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }
    }

    private LinearLayout dialogLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);
        return layout;
    }

    private ProgressBar dialogBar(Drawable progressDrawable) {
        ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        if (progressDrawable != null) bar.setProgressDrawable(progressDrawable);
        bar.setLayoutParams(new LinearLayout.LayoutParams((int) (160 * getResources().getDisplayMetrics().density),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private Dialog createDialog(View content) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        return dialog;
    }
}
