/*
 * Stand-in for GSYVideoPlayer's GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.base), which is not
 * served. No video is decoded or drawn: the player keeps a play state and a clock-based position.
 * - startPlayLogic() makes this the current player of GSYVideoManager (releasing the previous
 *   one), goes to PREPAREING and, once the main looper runs, to PLAYING (at setSeekOnStart's
 *   position) and calls onPrepared. An empty url goes to ERROR and calls onPlayError instead.
 * - While PLAYING the position advances with SystemClock.uptimeMillis(); pause, seek and release
 *   freeze or move it. Every video lasts DURATION_MS (60 s), since nothing reads the real length;
 *   getDuration() answers it from the first prepare on. Reaching it goes to AUTO_COMPLETE and calls
 *   onAutoComplete.
 * - startWindowFullscreen puts a copy of the player (made through the subclass's (Context,
 *   Boolean) constructor) over the activity's content view and hands playback to it;
 *   backFromWindowFull hands it back. In a portrait activity the copy is turned a quarter so it
 *   shows landscape when setRotateViewAuto or setLockLand is set; the activity is not rotated.
 * Each state change calls the matching changeUiTo...() hook and then updateStartImage().
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;

/**
 * Playback is a small state machine over one position. While PLAYING, the position is mPosition
 * plus the uptime elapsed since mClockStart. stopClock folds that elapsed time into mPosition.
 * startClock reschedules the completion runnable for the time that remains: a seek to 45000 ms
 * while playing posts it 15000 ms later. Every posted prepare carries the mStartCount value from
 * when it was posted. A later start, release or handover raises that count, so the stale post does
 * nothing. The embedded player keeps mFullPlayer and forwards its getters to it. The copy keeps
 * mSmallPlayer, which is how backFromWindowFull finds it and hands playback back.
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {
    /** Length of every video, in ms. */
    public static final int DURATION_MS = 60000;

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToCompleteShow();

    protected abstract void updateStartImage();

    /**
     * Sets the source. The cache arguments are ignored (nothing is downloaded). While this player
     * is the current one with the same url it keeps playing and false is returned; otherwise it
     * stops and shows the normal state.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mTitle = title;
        if (mTitleTextView != null) mTitleTextView.setText(title);
        boolean current = GSYVideoManager.instance().currentPlayer() == this;
        if (current && TextUtils.equals(url, mOriginUrl)) return false;
        if (current) GSYVideoManager.instance().setCurrentPlayer(null);
        stopClock();
        mOriginUrl = url;
        mPosition = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        GSYVideoPlayer previous = GSYVideoManager.instance().currentPlayer();
        if (previous != null && previous != this) previous.release();
        GSYVideoManager.instance().setCurrentPlayer(this);
        stopClock();
        mPosition = 0;
        mPausedByLifecycle = false;
        if (TextUtils.isEmpty(mOriginUrl)) {
            setStateAndUi(CURRENT_STATE_ERROR);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
            return;
        }
        setStateAndUi(CURRENT_STATE_PREPAREING);
        postPrepared();
    }

    private void postPrepared() {
        final int start = ++mStartCount;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (start != mStartCount || mCurrentState != CURRENT_STATE_PREPAREING
                        || GSYVideoManager.instance().currentPlayer() != GSYVideoPlayer.this) return;
                mPosition = Math.min(Math.max(mSeekOnStart, 0), DURATION_MS);
                mSeekOnStart = 0;
                startClock();
                setStateAndUi(CURRENT_STATE_PLAYING);
                if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, GSYVideoPlayer.this);
            }
        });
    }

    /** Where the next prepare starts, in ms. */
    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    /** Moves the position; while preparing it becomes the start position. */
    public void seekTo(long position) {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mSeekOnStart = position;
            return;
        }
        boolean playing = mCurrentState == CURRENT_STATE_PLAYING;
        stopClock();
        mPosition = Math.min(Math.max(position, 0), DURATION_MS);
        if (playing) startClock();
    }

    /** Pauses a playing video; onVideoResume resumes only a video paused here. */
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            pausePlay();
            mPausedByLifecycle = true;
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE && mPausedByLifecycle) {
            resumePlay();
        }
    }

    protected void pausePlay() {
        stopClock();
        mPausedByLifecycle = false;
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    protected void resumePlay() {
        mPausedByLifecycle = false;
        startClock();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    /** Stops this player and shows the normal state; it is no longer the current one. */
    public void release() {
        if (GSYVideoManager.instance().currentPlayer() == this) GSYVideoManager.instance().setCurrentPlayer(null);
        stopClock();
        mStartCount++;
        mPosition = 0;
        mPausedByLifecycle = false;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** Releases the current player of GSYVideoManager, if any. */
    public static void releaseAllVideos() {
        GSYVideoPlayer current = GSYVideoManager.instance().currentPlayer();
        if (current != null) current.release();
    }

    /** Position in ms while playing or paused, else 0 (the fullscreen copy's while it is shown). */
    public int getCurrentPositionWhenPlaying() {
        if (mFullPlayer != null) return mFullPlayer.getCurrentPositionWhenPlaying();
        if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE) return 0;
        return (int) currentPosition();
    }

    /** DURATION_MS once prepared, 0 before. */
    public int getDuration() {
        if (mFullPlayer != null) return mFullPlayer.getDuration();
        return mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_PREPAREING
                || mCurrentState == CURRENT_STATE_ERROR ? 0 : DURATION_MS;
    }

    public int getCurrentState() {
        if (mFullPlayer != null) return mFullPlayer.getCurrentState();
        return mCurrentState;
    }

    /** The fullscreen copy while it is shown, else this player. */
    public GSYVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
            default:
                changeUiToNormal();
                break;
        }
        updateStartImage();
    }

    private long currentPosition() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return mPosition;
        return Math.min(mPosition + SystemClock.uptimeMillis() - mClockStart, DURATION_MS);
    }

    private void startClock() {
        mClockStart = SystemClock.uptimeMillis();
        if (mCompleteRunnable == null) {
            mCompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mCurrentState != CURRENT_STATE_PLAYING) return;
                    mPosition = DURATION_MS;
                    setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
                    if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, GSYVideoPlayer.this);
                }
            };
        }
        mHandler.removeCallbacks(mCompleteRunnable);
        mHandler.postDelayed(mCompleteRunnable, DURATION_MS - mPosition);
    }

    /** Freezes the position and cancels the completion. */
    private void stopClock() {
        mPosition = currentPosition();
        mClockStart = SystemClock.uptimeMillis();
        if (mCompleteRunnable != null) mHandler.removeCallbacks(mCompleteRunnable);
    }

    /** Hands state, position and current-player role to other (fullscreen switch). */
    private void handOver(GSYVideoPlayer other) {
        int state = mCurrentState;
        stopClock();
        mStartCount++;
        mCurrentState = CURRENT_STATE_NORMAL;
        other.mOriginUrl = mOriginUrl;
        other.mTitle = mTitle;
        if (other.mTitleTextView != null) other.mTitleTextView.setText(mTitle);
        other.mPosition = mPosition;
        other.mSeekOnStart = mSeekOnStart;
        other.mPausedByLifecycle = mPausedByLifecycle;
        if (GSYVideoManager.instance().currentPlayer() == this) GSYVideoManager.instance().setCurrentPlayer(other);
        if (state == CURRENT_STATE_PLAYING) other.startClock();
        other.setStateAndUi(state);
        if (state == CURRENT_STATE_PREPAREING) other.postPrepared();
    }

    /**
     * Shows a fullscreen copy of this player over the activity and moves playback to it.
     * statusBar hides the status bar, actionBar the support action bar, until it is closed.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = findActivity(context);
        if (mFullPlayer != null || activity == null) return mFullPlayer;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        GSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
        full.mSmallPlayer = this;
        mFullPlayer = full;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mPlayTag = mPlayTag;
        full.mPlayPosition = mPlayPosition;
        full.mIsTouchWiget = mIsTouchWiget;
        full.mIsTouchWigetFull = mIsTouchWigetFull;
        full.mNeedShowWifiTip = mNeedShowWifiTip;
        full.setEnlargeImageRes(mEnlargeImageRes);
        full.setShrinkImageRes(mShrinkImageRes);
        full.setBackgroundColor(0xFF000000);

        int width = content.getWidth();
        int height = content.getHeight();
        if ((mRotateViewAuto || mLockLand) && height > width && width > 0) {
            // portrait activity: lay the copy out landscape and turn it a quarter
            full.setLayoutParams(new FrameLayout.LayoutParams(height, width, Gravity.CENTER));
            full.setRotation(90);
        } else {
            full.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        content.addView(full);

        if (statusBar && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mAddedFullscreenFlag = true;
        }
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null && bar.isShowing()) {
                bar.hide();
                mHidActionBar = true;
            }
        }
        handOver(full);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        return full;
    }

    /**
     * Takes playback back from the fullscreen copy gsyVideoPlayer and removes oldF from vp.
     */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && vp != null) vp.removeView(oldF);
        mFullPlayer = null;
        Activity activity = findActivity(getContext());
        if (activity != null && mAddedFullscreenFlag) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (activity instanceof AppCompatActivity && mHidActionBar) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) bar.show();
        }
        mAddedFullscreenFlag = false;
        mHidActionBar = false;
        if (gsyVideoPlayer != null) {
            gsyVideoPlayer.mSmallPlayer = null;
            gsyVideoPlayer.handOver(this);
        }
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
    }

    /**
     * Closes the fullscreen copy shown over context's activity, if any; true when one was closed.
     */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) return false;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) return false;
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof GSYVideoPlayer && ((GSYVideoPlayer) child).mSmallPlayer != null) {
                GSYVideoPlayer full = (GSYVideoPlayer) child;
                full.mSmallPlayer.resolveNormalVideoShow(full, content, full);
                return true;
            }
        }
        return false;
    }

    /** The activity context is or wraps, or null. */
    protected static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
