/*
 * A StandardGSYVideoPlayer that adds tv and close buttons, reported through ActionListener, and a
 * fullscreen flag. In every UI-state hook that flag decides whether the top container shows. init
 * measures the status and navigation bars and sizes two spacer views from them. It also caches the
 * navigation height in DataCache under "navigation_height", which setFullscreen reads later.
 * Hiding and toggling controls slide both containers with 200 ms animations, and in landscape they
 * also switch the system bars between immersive and normal. setFullscreen, setImmersiveMode and
 * exitImmersiveMode cast the context to Activity, so the view must be created with one.
 */
package com.aldano.gamevideo.ui.widget.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.util.DataCache;
import com.aldano.library.util.AndroidBug5497Workaround;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.ViewUtil;
import com.aldano.library.widget.SimpleAnimationListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class SuperVideoView extends StandardGSYVideoPlayer {
    private ImageButton tvButton;
    private ImageButton closeButton;
    private Context  context;
    private View statusView;
    private View navigationView;
    /**
     * Set in init and used as part of the top container's slide distance.
     */
    private int statusBarHeight = 0;
    /**
     * Written in init and again by updateNavigationBarVisibility from the cached value.
     */
    private int navigationBarHeight = 0;
    /**
     * False until setFullscreen(true). Every state hook and init read it to show or hide
     * mTopContainer.
     */
    private boolean isFullscreen = false;
    private ActionListener actionListener;

    public interface ActionListener {
        void onTvClick();
        void onCloseClick();
    }

    public SuperVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        this.context = context;
    }

    public SuperVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public SuperVideoView(Context context) {
        super(context);
        this.context = context;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.view_video_super;
    }
    
    @Override
    protected void init(Context context) {
        super.init(context);
        // init assigns context itself instead of relying on the constructors, whose assignments
        // come after their super calls.
        this.context = context;
        tvButton = findViewById(R.id.ib_tv);
        closeButton = findViewById(R.id.ib_close);
        statusView = (View) findViewById(R.id.status_view);
        navigationView = (View) findViewById(R.id.navigation_view);
        statusBarHeight = ViewUtil.getStatusBarHeight(context);
        // The status spacer gets exactly the status bar's height, so the content below it starts
        // under the bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        navigationBarHeight = AndroidBug5497Workaround.getNavigationBarHeight(context);
        // A positive height is cached for updateNavigationBarVisibility and becomes the navigation
        // spacer's width. A height of 0 hides the spacer.
        if (navigationBarHeight > 0) {
            DataCache.getInstance().putInt("navigation_height", navigationBarHeight);
            DataCache.getInstance().commit();
            ((RelativeLayout.LayoutParams) navigationView.getLayoutParams()).width = navigationBarHeight;
        } else navigationView.setVisibility(View.GONE);
        // Both buttons route to onClick below.
        tvButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        if (isFullscreen)
            mTopContainer.setVisibility(VISIBLE);
        else mTopContainer.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // super runs first, so the base player's own button handling still happens before the tv
        // and close ids are dispatched. Any other id gets no extra action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_tv:
                if (actionListener != null) actionListener.onTvClick();
                break;
            case R.id.ib_close:
                if (actionListener != null) actionListener.onCloseClick();
                break;
        }
    }
    
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        // Re-applied after super has set the containers, so the top bar shows only in fullscreen.
        // The same check follows every state hook below.
        if (isFullscreen)
            mTopContainer.setVisibility(VISIBLE);
        else mTopContainer.setVisibility(GONE);
    }
    
    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        // The start button stays visible while the video prepares.
        setViewShowState(mStartButton, VISIBLE);
    }
    
    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        if (isFullscreen)
            mTopContainer.setVisibility(VISIBLE);
        else mTopContainer.setVisibility(GONE);
    }
    
    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        if (isFullscreen)
            mTopContainer.setVisibility(VISIBLE);
        else mTopContainer.setVisibility(GONE);
    }
    
    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        // The start button stays visible during playback buffering, and the top container again
        // follows the fullscreen flag.
        setViewShowState(mStartButton, VISIBLE);
        if (isFullscreen)
            mTopContainer.setVisibility(VISIBLE);
        else mTopContainer.setVisibility(GONE);
    }
    
    @Override
    protected void changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear();
        setViewShowState(mStartButton, VISIBLE);
    }
    
    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        if (isFullscreen)
            mTopContainer.setVisibility(VISIBLE);
        else mTopContainer.setVisibility(GONE);
    }
    
    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        if (isFullscreen)
            mTopContainer.setVisibility(VISIBLE);
        else mTopContainer.setVisibility(GONE);
        // After completion the bottom container is kept visible even in the clear state.
        setViewShowState(mBottomContainer, VISIBLE);
    }
    
    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        setViewShowState(mStartButton, VISIBLE);
    }
    
    
    @Override
    protected void hideAllWidget() {
        // Enters immersive mode and slides the controls out. super.hideAllWidget runs only when
        // the animation ends, so the containers stay visible while they move. The start button is
        // shown again at that point.
        setImmersiveMode();
        animateControlsOut(context, mTopContainer, mBottomContainer, new SimpleAnimationListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                SuperVideoView.super.hideAllWidget();
                setViewShowState(mStartButton, VISIBLE);
            }
        });
        // This runs immediately, before the 200 ms animation finishes.
        if (isFullscreen)
            mTopContainer.setVisibility(VISIBLE);
        else mTopContainer.setVisibility(GONE);
    }
    
    @Override
    protected void onClickUiToggle() {
        // Visible: slide out, then let super toggle at the end. Hidden: super toggles immediately
        // so the containers are already visible while they slide in. The bottom container tells,
        // as the top one stays gone in portrait.
        if (mBottomContainer.getVisibility() == View.VISIBLE) {
            setImmersiveMode();
            animateControlsOut(context, mTopContainer, mBottomContainer, new SimpleAnimationListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    SuperVideoView.super.onClickUiToggle();
                }
            });
        } else {
            exitImmersiveMode();
            animateControlsIn(context, mTopContainer, mBottomContainer, new SimpleAnimationListener());
            super.onClickUiToggle();
        }
        // Runs right away in both branches, before a deferred super toggle.
        if (isFullscreen)
            mTopContainer.setVisibility(VISIBLE);
        else mTopContainer.setVisibility(GONE);
    }
    
    @Override
    protected void updateStartImage() {
        // super is not called. Only playing (pause icon) and pause, error or auto-complete (play
        // icon) change the image; any other state keeps the current icon.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            ((ImageButton) mStartButton).setImageResource(R.drawable.ic_video_pause);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            ((ImageButton) mStartButton).setImageResource(R.drawable.ic_video_play);
        } else if (mCurrentState == CURRENT_STATE_ERROR) {
            ((ImageButton) mStartButton).setImageResource(R.drawable.ic_video_play);
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            ((ImageButton) mStartButton).setImageResource(R.drawable.ic_video_play);
        }
    }

    /**
     * Requires an Activity context. Fullscreen forces landscape, shows layout_top on the current
     * player, hides the fullscreen button and shows the navigation spacer if a height was cached.
     * The other branch forces portrait, shows the button and hides the spacer.
     */
    public void setFullscreen(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            getCurrentPlayer().findViewById(R.id.layout_top).setVisibility(VISIBLE);
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getFullscreenButton().setVisibility(GONE);
            getFullscreenButton().setImageResource(R.drawable.ic_video_toembedd);
            updateNavigationBarVisibility();
        } else {
            getCurrentPlayer().findViewById(R.id.layout_top).setVisibility(GONE);
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getFullscreenButton().setVisibility(VISIBLE);
            getFullscreenButton().setImageResource(R.drawable.ic_video_tofullscreen);
            navigationView.setVisibility(GONE);
        }
    }

    private void updateNavigationBarVisibility() {
        // Reads the height that init cached, defaulting to 0, so the spacer stays gone when no
        // navigation bar was measured.
        navigationBarHeight = DataCache.getInstance().getInt("navigation_height", 0);
        if (navigationBarHeight > 0) {
            navigationView.setVisibility(View.VISIBLE);
        } else {
            navigationView.setVisibility(View.GONE);
        }
    }

    public void setImmersiveMode() {
        // Runs only in landscape; in portrait the system bars are left unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int flag;

            // SYSTEM_UI_FLAG_IMMERSIVE needs API 19. Older versions get LOW_PROFILE, which only
            // dims the bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag = View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                flag = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            // The hide flags remove the navigation and status bars, and the layout flags lay
            // content out behind them so it does not jump.
            flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    public void exitImmersiveMode() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Keeps the stable layout flags but drops the hide flags. The bars come back over
            // content whose size does not change. As with entering, this applies only in
            // landscape.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    public void hideControlsAnimated() {
        exitImmersiveMode();
        // Exits immersive mode and slides the containers back in. The listener only forwards to
        // its parent class.
        animateControlsIn(context, mTopContainer, mBottomContainer, new SimpleAnimationListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    public void toggleControls() {
        // Runs the same animated show and hide path as a tap on the player.
        onClickUiToggle();
    }

    public boolean isControlsShown() {
        // False before init has found the bottom container.
        return mBottomContainer != null && mBottomContainer.getVisibility() == View.VISIBLE;
    }

    public void setShowStatusViewShown(boolean isShow) {
        // The status spacer is shown or hidden; its height stays as init set it.
        if (isShow) statusView.setVisibility(View.VISIBLE);
        else statusView.setVisibility(View.GONE);
    }

    public void setTvViewShown(boolean isShown) {
        if (isShown) tvButton.setVisibility(View.VISIBLE);
        else tvButton.setVisibility(View.GONE);
    }

    public void setCloseViewShown(boolean isShown) {
        if (isShown) closeButton.setVisibility(View.VISIBLE);
        else closeButton.setVisibility(View.GONE);
    }
    
    public void showWifiWarning() {
        showWifiDialog();
    }
    
    public void setOnActionClickListener(ActionListener listener) {
        actionListener = listener;
    }
    
    public void animateControlsIn(Context context,
                                  View topView, View bottomView, SimpleAnimationListener listener) {
        // The top container starts above its place by the status bar height plus the value of
        // dipToPixel(-45). For example, a status bar of 72 and a converted value of -135 gives
        // -207. The bottom starts at dipToPixel(50) below its place. Both reach 0 together over
        // 200 ms with an accelerating curve.
        ObjectAnimator topAnim = ObjectAnimator.ofFloat(topView, "translationY",
                statusBarHeight * -1 + PhoneUtil.dipToPixel(-45, context), 0);
        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomView, "translationY",
                PhoneUtil.dipToPixel(50, context), 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(topAnim, bottomAnim);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    public void animateControlsOut(Context context,
                                   View topView, View bottomView, SimpleAnimationListener listener) {
        // The reverse of animateControlsIn: both containers move from 0 to the same off-screen
        // offsets. They are only translated, not hidden, so the listener's deferred super call
        // sets their visibility.
        ObjectAnimator topAnim = ObjectAnimator.ofFloat(topView, "translationY", 0,
                statusBarHeight * -1 + PhoneUtil.dipToPixel(-45, context));
        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomView, "translationY", 0,
                PhoneUtil.dipToPixel(50, context));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(topAnim, bottomAnim);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(listener);
        animatorSet.start();
    }
}
