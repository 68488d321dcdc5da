/*
 * A list-item player built on StandardGSYVideoPlayer, with its own layout, purple-and-white
 * gesture dialogs and list play/pause/replay icons. The base player calls the changeUiTo* hooks on
 * each state change. Each override runs super first, then hides the top container outside
 * fullscreen and shows or hides an optional cover layout supplied from outside. Showing a seek,
 * volume or brightness dialog sets a flag. Callers read and clear that flag through
 * getCurrentPlayer(), so while fullscreen is shown they reach the fullscreen copy rather than the
 * embedded list player.
 */
package com.aldano.gamevideo.ui.widget.video;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.log.DLOG;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class ListVideoView extends StandardGSYVideoPlayer {
    private Context context;
    /**
     * Found in init inside the inflated layout and used only as the target of loadCover.
     */
    private ImageView coverImage;
    /**
     * Supplied by the caller through setCoverView and null until then, which is why every state
     * hook checks it before changing its visibility.
     */
    private RelativeLayout coverView;
    /** 是否显示过进度、音量或亮度对话框 **/
    private boolean showDialog = false;
    
    public ListVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }
    
    public ListVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ListVideoView(Context context) {
        super(context);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.view_video_list;
    }
    
    @Override
    protected void init(Context context) {
        this.context = context;
        super.init(context);
        // Looked up after super.init, which inflates the layout named by getLayoutId, so iv_cover
        // can be found.
        coverImage = findViewById(R.id.iv_cover);
        setDialogVolumeProgressBar(ContextCompat.getDrawable(context, R.drawable.video_volume_progress));
        setDialogProgressBar(ContextCompat.getDrawable(context, R.drawable.video_dialog_progress));
        // The highlight colour is purple and the normal colour is white. They are written both to
        // the base fields and through setDialogProgressColor.
        mDialogProgressHighLightColor = ContextCompat.getColor(context, R.color.def_purple_color);
        mDialogProgressNormalColor = ContextCompat.getColor(context, R.color.white);
        setDialogProgressColor(ContextCompat.getColor(context, R.color.def_purple_color),
                ContextCompat.getColor(context, R.color.white));
    }
    
    @Override
    protected void touchDoubleUp () {
        //不处理双击事件
    }
    
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        hideTopContainer();
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
    }
    
    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        // While preparing, the thumbnail layout stays visible and the external cover is hidden.
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        if(coverView != null) {
            coverView.setVisibility(GONE);
        }
        hideTopContainer();
    }
    
    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        hideTopContainer();
        if (coverView != null) {
            coverView.setVisibility(GONE);
        }
    }
    
    @Override
    protected void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        hideTopContainer();
    }
    
    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        hideTopContainer();
    }
    
    @Override
    protected void changeUiToCompleteShow() {
        // On completion the cover is hidden and any open progress, volume or brightness dialog is
        // dismissed, so none stays over the finished video.
        super.changeUiToCompleteShow();
        hideTopContainer();
        if (coverView != null) {
            coverView.setVisibility(GONE);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mVolumeDialog != null && mVolumeDialog.isShowing()) {
            mVolumeDialog.dismiss();
        }
        if (mBrightnessDialog != null && mBrightnessDialog.isShowing()) {
            mBrightnessDialog.dismiss();
        }
    }
    
    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        // Unlike changeUiToCompleteShow, the clear variant shows the external cover again.
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
    }
    
    @Override
    protected void updateStartImage() {
        super.updateStartImage();
        // Runs after super, so these list icons replace the base ones: pause while playing, replay
        // after auto-completion, play in every other state. The cast requires the layout's start
        // button to be an ImageView.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            ((ImageView) mStartButton).setImageResource(R.drawable.ic_video_pause_list);
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            ((ImageView) mStartButton).setImageResource(R.drawable.ic_video_replay_list);
        } else {
            ((ImageView) mStartButton).setImageResource(R.drawable.ic_video_play_list);
        }
    }
    
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The fullscreen button is hidden before the base class switches to fullscreen.
        // resolveNormalVideoShow shows it again when the player returns to its normal place.
        getFullscreenButton().setVisibility(GONE);
        return super.startWindowFullscreen(context, actionBar, statusBar);
    }
    
    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, final GSYVideoPlayer gsyVideoPlayer) {
        getFullscreenButton().setVisibility(VISIBLE);
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
    }
     
    public void loadCover(String url) {
        // Loads into coverImage using the application context, with R.drawable.ic_def_cover passed
        // along. Until init has run, coverImage is null.
        ImageLoader.getInstance().loadImage(getContext().getApplicationContext(), url, R.drawable.ic_def_cover, coverImage);
    }
    
    public void setCoverView(RelativeLayout view) {
        coverView = view;
    }
    
    private void hideTopContainer() {
        // In fullscreen the top container is left as the base class set it. Only the embedded
        // player hides it.
        if (!isIfCurrentIsFullscreen())
            setViewShowState(mTopContainer, GONE);
    }
    
    /**
     * 获取视频上部容器
     */
    public ViewGroup getTopContainer() {
        // Gives callers the top control container so they can change its contents or visibility
        // from outside.
        return mTopContainer;
    }
    
    /**
     * 获取视频下部容器
     */
    public ViewGroup getBottomContainer() {
        // Gives callers the bottom control container, which holds the progress bar and the
        // fullscreen button in the base layout.
        return mBottomContainer;
    }
    
    @Override
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        DLOG.d("showProgressDialog");
        // Any seek, volume or brightness gesture sets this player's flag. It stays true until
        // setShowDialog(false) is called.
        showDialog = true;
    }
    
    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        super.showVolumeDialog(deltaY, volumePercent);
        // A volume gesture marks the flag the same way as a seek gesture.
        showDialog = true;
    }
    
    @Override
    protected void showBrightnessDialog(float percent) {
        super.showBrightnessDialog(percent);
        // A brightness gesture marks the flag the same way as a seek gesture.
        showDialog = true;
    }
    
    /**
     * 设置是否显示过进度、音量或亮度对话框
     */
    public void setShowDialog(boolean isShow) {
        // The gestures happen on the current player, which is the fullscreen copy while one shows.
        ((ListVideoView) getCurrentPlayer()).showDialog = isShow;
    }
    
    /**
     * Reads the flag of the current player, which may be the fullscreen copy. The cast requires
     * that player to be a ListVideoView.
     */
    public boolean isShowDialog() {
        return ((ListVideoView) getCurrentPlayer()).showDialog;
    }
}
