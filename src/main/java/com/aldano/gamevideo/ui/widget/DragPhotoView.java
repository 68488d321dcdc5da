/*
 * Zoomable PhotoView that turns a plain click into an onTap callback carrying the view itself. It
 * also stores an exit listener given through setOnExitListener.
 */
package com.aldano.gamevideo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * 图片预览控件：单击回调 onTap
 */
public class DragPhotoView extends PhotoView {

    private OnTapListener tapListener;
    private OnExitListener exitListener;

    public DragPhotoView(Context context) {
        // Both shorter constructors chain to the three-argument one, so the click handler is
        // always installed.
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Installed once here. The tap listener is read at click time, so setOnTapListener can be
        // called at any point, and a null listener simply ignores taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapListener != null) {
                    tapListener.onTap(DragPhotoView.this);
                }
            }
        });
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    public void setOnExitListener(OnExitListener listener) {
        this.exitListener = listener;
    }

    public interface OnTapListener {
        void onTap(DragPhotoView view);
    }

    /**
     * x、y 为松手时的平移量，w、h 为松手时缩放后的显示宽高
     */
    public interface OnExitListener {
        void onExit(DragPhotoView view, float x, float y, float w, float h);
    }
}
