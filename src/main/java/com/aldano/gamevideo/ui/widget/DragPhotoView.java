package com.aldano.gamevideo.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.aldano.library.util.PhoneUtil;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * 可拖动退出的图片预览控件：单击回调 onTap；竖直拖动超过阈值松手回调 onExit，否则弹回原位。
 * 拖动时图片跟手缩小，黑色背景随之变淡。
 */
public class DragPhotoView extends PhotoView {
    private static final float MIN_SCALE = 0.5f;
    private static final long BACK_DURATION = 300;

    private Paint backgroundPaint;
    private int touchSlop;
    private int exitDistance;

    private float downX, downY;
    private float translateX, translateY;
    private float scale = 1;
    private int backgroundAlpha = 255;
    private boolean dragging;
    private boolean tapping;
    private boolean animating;

    private OnTapListener tapListener;
    private OnExitListener exitListener;

    public DragPhotoView(Context context) {
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        exitDistance = PhoneUtil.dipToPixel(100, context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundPaint.setAlpha(backgroundAlpha);
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (animating) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                tapping = true;
                super.dispatchTouchEvent(event);
                // 返回 true 才能收到后续的移动和抬起事件
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                tapping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    tapping = false;
                }
                if (!dragging && event.getPointerCount() == 1 && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    updateDrag(dx, dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(translateY) > exitDistance && exitListener != null) {
                        exitListener.onExit(this, translateX, translateY, getWidth() * scale, getHeight() * scale);
                    } else {
                        springBack();
                    }
                    return true;
                }
                if (tapping && tapListener != null) {
                    tapListener.onTap(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    springBack();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void updateDrag(float dx, float dy) {
        translateX = dx;
        translateY = dy;
        float percent = Math.min(1f, Math.abs(dy) / (getHeight() > 0 ? getHeight() : 1));
        scale = Math.max(MIN_SCALE, 1 - percent);
        backgroundAlpha = (int) (255 * (1 - percent));
        invalidate();
    }

    /**
     * 拖动距离不够时弹回原位
     */
    private void springBack() {
        final float startX = translateX;
        final float startY = translateY;
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(BACK_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                updateDrag(startX * fraction, startY * fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animating = true;
        animator.start();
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
