/*
 * Lets the user drag an activity's window content to the right from a tracked edge, and finishes
 * the activity once the content slides fully out. attachToActivity must run first: until
 * contentView is set, both touch handlers return false. A ViewDragHelper receives the touches. Its
 * DragCallback captures the content, clamps it, records its offset in contentLeft, and on release
 * settles it to the full width or back to 0. computeScroll steps that settle, and onLayout
 * reapplies the offset.
 */
package com.aldano.library.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回：包住Activity窗口的内容，从开启的边缘（EDGE_LEFT = 1）向右拖动时内容跟着移动，
 * 拖过宽度的三分之一或快速滑动后松手，内容滑出并关闭Activity，否则滑回原位
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /**
     * This is the fraction of the content width past which a release with no leftward velocity
     * finishes. On a 1080 px view that means more than 324 px.
     */
    private static final float FINISH_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private int edgeFlags;
    private boolean enable = true;
    private int contentLeft;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /**
     * 开启哪些边缘的拖动，如 EDGE_LEFT；0 表示都不开启
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /**
     * 把窗口DecorView下的内容移到自己里面，再把自己放进DecorView
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Takes the decor's first child and re-parents it under this layout, which then goes in at
        // index 0 of the decor.
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable || contentView == null) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // 多指切换时ViewDragHelper可能找不到手指
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || contentView == null) {
            return false;
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 拖动中重新布局时保持内容的位置
        if (contentView != null && contentLeft != 0) {
            contentView.offsetLeftAndRight(contentLeft);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content view is captured, and only when the drag starts at one of the
            // tracked edges. With edgeFlags 0 nothing is captured.
            return child == contentView && edgeFlags != 0 && dragHelper.isEdgeTouched(edgeFlags, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return edgeFlags & EDGE_LEFT;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the view between 0 and its own width. A drag left of the start gives 0, and a
            // drag past the right side gives the width.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            invalidate();
            // Reaching the full width, which is the settle target for finishing, ends the activity
            // with no exit animation. The isFinishing check stops repeated finish calls while
            // positions keep arriving.
            if (left >= getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // 向右快速滑动，或没有往回滑且已拖过阈值
            boolean finish = (xvel > dragHelper.getMinVelocity() * 4)
                    || (xvel >= 0 && contentLeft > width * FINISH_THRESHOLD);
            // settleCapturedViewAt only starts the animation; computeScroll advances it frame by
            // frame.
            dragHelper.settleCapturedViewAt(finish ? width : 0, 0);
            invalidate();
        }
    }
}
