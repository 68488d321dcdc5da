/*
 * Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (com.shuyu.gsyvideoplayer.video.base), which is
 * not served: the player's views and settings. init(Context) inflates the subclass's getLayoutId()
 * into this FrameLayout and finds, by id name through getResources().getIdentifier(name, "id",
 * package), the views "start" (start/pause button, an ImageView), "thumb" (thumb container, a
 * ViewGroup), "layout_top" and "layout_bottom" (control bars, ViewGroups), "fullscreen" and "back"
 * (ImageViews) and "title" (a TextView); a layout may leave any of them out. Playback is in
 * GSYVideoPlayer, the controls' behaviour in StandardGSYVideoPlayer.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * Base view of the player stub. Each constructor runs init, which inflates the subclass layout and
 * sends clicks on the views it finds to this view. The (Context, Boolean) constructor sets the
 * fullscreen flag before init, so the flag is already known while the layout is inflated. Because
 * init runs inside this constructor, getLayoutId() and any init override run before the subclass's
 * own field initialisers. The clock and fullscreen fields are package-private, and GSYVideoPlayer
 * alone drives them. The image setters also show the image at once, but only on the matching kind
 * of player, for a non-zero resource and a button that exists.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout implements View.OnClickListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;

    protected View mStartButton;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ImageView mFullscreenButton;
    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    View mThumbImageView;

    /** True for the copy startWindowFullscreen puts over the activity. */
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mIsTouchWiget = true;
    protected boolean mIsTouchWigetFull = true;
    protected boolean mNeedShowWifiTip;
    boolean mRotateViewAuto;
    boolean mLockLand;
    int mShrinkImageRes;
    int mEnlargeImageRes;
    String mPlayTag = "";
    int mPlayPosition = -1;

    protected String mOriginUrl;
    protected String mTitle;
    protected VideoAllCallBack mVideoAllCallBack;

    // playback clock (GSYVideoPlayer): position at mClockStart, uptime when playing began
    long mPosition;
    long mClockStart;
    long mSeekOnStart;
    boolean mPausedByLifecycle;
    int mStartCount;
    Runnable mCompleteRunnable;
    final Handler mHandler = new Handler(Looper.getMainLooper());

    // fullscreen (GSYVideoPlayer)
    GSYVideoPlayer mFullPlayer;
    GSYVideoPlayer mSmallPlayer;
    boolean mAddedFullscreenFlag;
    boolean mHidActionBar;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewByName("start");
        mThumbImageViewLayout = (ViewGroup) findViewByName("thumb");
        mTopContainer = (ViewGroup) findViewByName("layout_top");
        mBottomContainer = (ViewGroup) findViewByName("layout_bottom");
        mFullscreenButton = (ImageView) findViewByName("fullscreen");
        mBackButton = (ImageView) findViewByName("back");
        mTitleTextView = (TextView) findViewByName("title");
        View[] clickable = {mStartButton, mThumbImageViewLayout, mFullscreenButton, mBackButton};
        for (View v : clickable) {
            if (v != null) v.setOnClickListener(this);
        }
    }

    private View findViewByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /**
     * Puts view into the thumb container in place of what was there.
     */
    public void setThumbImageView(View view) {
        mThumbImageView = view;
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.removeAllViews();
            mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getThumbImageView() {
        return mThumbImageView;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen || mFullPlayer != null;
    }

    /** Image of the fullscreen button on the fullscreen copy. */
    public void setShrinkImageRes(int res) {
        mShrinkImageRes = res;
        if (mIfCurrentIsFullscreen && res != 0 && mFullscreenButton != null) mFullscreenButton.setImageResource(res);
    }

    /** Image of the fullscreen button on the embedded player. */
    public void setEnlargeImageRes(int res) {
        mEnlargeImageRes = res;
        if (!mIfCurrentIsFullscreen && res != 0 && mFullscreenButton != null) mFullscreenButton.setImageResource(res);
    }

    /** Whether drags seek, set the volume or the brightness on the embedded player. */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    /** Whether drags seek, set the volume or the brightness on the fullscreen copy. */
    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
        mIsTouchWigetFull = isTouchWigetFull;
    }

    /** The stand-in switches to and from fullscreen without animation. */
    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    /** Whether a start tap on a mobile network asks first (showWifiDialog). */
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    /** The fullscreen copy turns to landscape (see GSYVideoPlayer.startWindowFullscreen). */
    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    /** The fullscreen copy is always landscape. */
    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    /** Read back by GSYVideoManager.getPlayTag() while this player is the current one. */
    public void setPlayTag(String playTag) {
        mPlayTag = playTag == null ? "" : playTag;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    /** Read back by GSYVideoManager.getPlayPosition() while this player is the current one. */
    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }
}
