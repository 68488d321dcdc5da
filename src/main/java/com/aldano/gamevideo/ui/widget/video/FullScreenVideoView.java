/*
 * Makes a VideoView fill whatever size its parent allows, without keeping the video's aspect
 * ratio.
 */
package com.aldano.gamevideo.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {
    
    public FullScreenVideoView(Context context) {
        super(context);
    }
    
    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) gives the spec's size for EXACTLY and AT_MOST, and 0 only for
        // UNSPECIFIED. The intrinsic video size is never used, so the picture is stretched to the
        // parent's bounds.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
