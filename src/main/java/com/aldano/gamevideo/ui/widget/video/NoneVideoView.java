/*
 * A minimal player variant on StandardGSYVideoPlayer with its own layout and the same list
 * start-button icons. Each overridden UI-state hook calls super first. The external cover layout
 * set through setCoverView is shown in the normal, complete-show and complete-clear states and
 * hidden while preparing. The start button is made invisible while playing and while paused. A
 * double tap is ignored, and the cover image is loaded from a URL or handed to callers directly.
 */
package com.aldano.gamevideo.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.util.ImageLoader;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class NoneVideoView extends StandardGSYVideoPlayer {
    private Context context;
    private ImageView coverImage;
    /**
     * Supplied by setCoverView and null until then, so every use is null-checked.
     */
    private RelativeLayout coverView;
    
    public NoneVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }
    
    public NoneVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NoneVideoView(Context context) {
        super(context);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.view_video_none;
    }
    
    @Override
    protected void init(Context context) {
        this.context = context;
        super.init(context);
        // Looked up after super.init has inflated view_video_none, so iv_cover can be found.
        coverImage = findViewById(R.id.iv_cover);
    }
    
    @Override
    protected void touchDoubleUp () {
        //不处理双击事件
    }
    
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        refreshControls();
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
    }
    
    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        // The thumbnail layout stays visible while preparing, and the external cover is hidden.
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        refreshControls();
        if(coverView != null) {
            coverView.setVisibility(GONE);
        }
    }
    
    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // INVISIBLE hides the start button but keeps its space in the layout, so the other
        // controls do not shift.
        setViewShowState(mStartButton, INVISIBLE);
        refreshControls();
    }
    
    @Override
    protected void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        refreshControls();
    }
    
    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        // Paused playback also keeps the start button hidden. The paused state therefore has no
        // on-screen button to resume.
        setViewShowState(mStartButton, INVISIBLE);
    }
    
    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        // The cover is shown again as soon as playback completes.
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
    }
    
    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
    }
    
    @Override
    protected void onClickUiToggle() {
        super.onClickUiToggle();
        refreshControls();
    }
    
    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        refreshControls();
    }
    
    @Override
    protected void updateStartImage() {
        super.updateStartImage();
        // Runs after super: pause icon while playing, replay icon after auto-completion, play icon
        // in every other state. The cast requires an ImageView start button.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            ((ImageView) mStartButton).setImageResource(R.drawable.ic_video_pause_list);
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            ((ImageView) mStartButton).setImageResource(R.drawable.ic_video_replay_list);
        } else {
            ((ImageView) mStartButton).setImageResource(R.drawable.ic_video_play_list);
        }
    }
     
    public void loadCover(String url) {
        // Loads into coverImage using the application context and R.drawable.ic_def_cover. Until
        // init has run, coverImage is null.
        ImageLoader.getInstance().loadImage(getContext().getApplicationContext(), url, R.drawable.ic_def_cover, coverImage);
    }
    
    public void setCoverView(RelativeLayout view) {
        coverView = view;
    }
    
    private void refreshControls() {
        //暂不做处理
    }
    
    public ImageView getCoverImageView() {
        // Returns the iv_cover view so callers can load or change the image themselves. It is null
        // before init.
        return coverImage;
    }
}
