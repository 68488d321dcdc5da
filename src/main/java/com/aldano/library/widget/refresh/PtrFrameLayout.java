/*
 * Takes over vertical drags in dispatchTouchEvent. Once the finger has moved down past the touch
 * slop and PtrHandler accepts, it cancels the child's gesture and shifts all children by half the
 * finger distance through setOffset. Releasing goes through onRelease, which either animates to
 * the header height and enters the refreshing state or animates back to 0. refreshComplete
 * animates back from refreshing, and the end of that animation resets the status to idle. Every
 * offset and state change is reported to the PtrUIHandlers, iterating a copy of the list.
 */
package com.aldano.library.widget.refresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.aldano.library.widget.SimpleAnimationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新容器：一个头部（setHeaderView）和一个内容子View（布局里的子View）。
 * 竖直下拉且PtrHandler.checkCanDoRefresh为true时，内容和头部跟着手指下移；
 * 松手时超过头部高度就停在头部高度并回调onRefreshBegin，否则收回。
 * refreshComplete()收回头部，不在刷新时调用什么也不做。
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status cycle: IDLE becomes REFRESHING on release past the refresh offset. REFRESHING becomes
     * COMPLETE on refreshComplete. COMPLETE becomes IDLE when the return animation ends without
     * being canceled.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_COMPLETE = 2;
    // 下拉阻力：手指移动2像素，内容移动1像素
    private static final float RESISTANCE = 0.5f;
    private static final long DURATION = 200;

    private View mHeaderView;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private boolean mDisableWhenHorizontalMove;

    private final int mTouchSlop;
    private int mStatus = STATUS_IDLE;
    /**
     * Current downward shift of header and content in pixels, never negative. Both onLayout and
     * setOffset rely on it to keep the children at top plus offset.
     */
    private float mOffset;
    private boolean mPulling;
    private boolean mHorizontalMoved;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    /**
     * 设置头部，替换原来的头部（原头部若注册过界面回调也一并去掉）
     */
    public void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
            // The old header is removed from the UI handlers only if it had been registered as
            // one.
            mUIHandlers.remove(mHeaderView);
        }
        mHeaderView = header;
        // Inserted at index 0, so getContentView returns the first other child.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !mUIHandlers.contains(handler)) {
            mUIHandlers.add(handler);
        }
    }

    /**
     * true：手势先横向移动时，这次手势不再触发下拉
     */
    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    /**
     * 刷新完成，收回头部
     */
    public void refreshComplete() {
        // Acts only in the refreshing state; calls while idle or already completing are ignored.
        if (mStatus != STATUS_REFRESHING) {
            return;
        }
        mStatus = STATUS_COMPLETE;
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIRefreshComplete(this);
        }
        animateTo(0);
    }

    /**
     * 头部以外的第一个子View
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                return child;
            }
        }
        return null;
    }

    private int getRefreshOffset() {
        // The refresh threshold is the header's measured height. It is 0 before the header is
        // measured, and onRelease then never starts a refresh.
        return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Lays children out at the current offset, so a relayout during a pull or refresh keeps
        // them shifted. The header sits directly above the content's top edge and is hidden above
        // the frame when the offset is 0.
        int top = getPaddingTop() + (int) mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeaderView) {
                child.layout(left, top - child.getMeasuredHeight(), left + child.getMeasuredWidth(), top);
            } else {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = getContentView();
        // Without a content view or a header, touches pass through unchanged.
        if (!isEnabled() || content == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mLastY = mDownY;
                mPulling = false;
                mHorizontalMoved = false;
                // DOWN is always forwarded to children and then consumed, so this frame keeps
                // receiving the MOVE events it needs to detect a pull.
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the previous event. mDownX and mDownY keep the gesture start
                // for the slop test.
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                if (!mPulling) {
                    float moveX = e.getX() - mDownX;
                    float moveY = e.getY() - mDownY;
                    if (mDisableWhenHorizontalMove && Math.abs(moveX) > mTouchSlop && Math.abs(moveX) > Math.abs(moveY)) {
                        mHorizontalMoved = true;
                    }
                    // A pull starts only when idle, the finger is at least the touch slop below
                    // the start, the vertical move exceeds the horizontal one, and the handler
                    // accepts. Otherwise the move goes to the children. Example with slop 8: moveY
                    // 10 and moveX 3 qualifies, while moveY -10 never does.
                    if (mHorizontalMoved || mStatus != STATUS_IDLE || moveY < mTouchSlop
                            || Math.abs(moveY) < Math.abs(moveX) || mPtrHandler == null
                            || !mPtrHandler.checkCanDoRefresh(this, content, mHeaderView)) {
                        return super.dispatchTouchEvent(e);
                    }
                    // 开始下拉，子View结束这次手势
                    mPulling = true;
                    // Zeroed so the distance already moved to pass the slop is not added; the pull
                    // grows from the current offset.
                    dy = 0;
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    // The children get a CANCEL copied from this event, so they stop their own
                    // scroll or press.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // A 40 px finger move adds 20 px of offset, and setOffset clamps the result at 0.
                setOffset(mOffset + dy * RESISTANCE, true);
                // When the offset is back at 0 and the finger moves up, a synthetic DOWN restarts
                // the child's gesture from here. The start point is reset, so a new pull needs
                // another full slop.
                if (mOffset <= 0 && dy < 0) {
                    // 推回顶部后把手势交还给子View，继续滚动内容
                    mPulling = false;
                    mDownX = e.getX();
                    mDownY = e.getY();
                    MotionEvent down = MotionEvent.obtain(e);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.dispatchTouchEvent(down);
                    down.recycle();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release of a pull is consumed, because the children already received CANCEL
                // when pulling began.
                if (mPulling) {
                    mPulling = false;
                    onRelease();
                    return true;
                }
                return super.dispatchTouchEvent(e);
            default:
                // Other actions, such as extra pointers, are swallowed while pulling.
                return mPulling || super.dispatchTouchEvent(e);
        }
    }

    private void onRelease() {
        // Refresh starts only if the offset reached the header height, that height is above 0, and
        // a PtrHandler is set. With a 60 px header, offset 65 settles at 60 and refreshes, while
        // offset 50 collapses. Status is set before animateTo so the animation's end never resets
        // it.
        if (mOffset >= getRefreshOffset() && getRefreshOffset() > 0 && mPtrHandler != null) {
            mStatus = STATUS_REFRESHING;
            animateTo(getRefreshOffset());
            for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
                handler.onUIRefreshBegin(this);
            }
            mPtrHandler.onRefreshBegin(this);
        } else {
            animateTo(0);
        }
    }

    private void setOffset(float offset, boolean isUnderTouch) {
        offset = Math.max(0, offset);
        // Children move by the difference of the truncated offsets. Fractional movement therefore
        // builds up until it crosses a whole pixel, keeping child positions equal to the (int)
        // mOffset that onLayout uses.
        int delta = (int) offset - (int) mOffset;
        mOffset = offset;
        if (delta != 0) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetTopAndBottom(delta);
            }
            invalidate();
        }
        // Handlers are notified on every call, even when the pixel position is unchanged.
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIPositionChange(this, isUnderTouch, (int) mOffset, getRefreshOffset());
        }
    }

    private void animateTo(final int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current offset, which may be fractional. Any running animation is
        // canceled first, and its canceled flag keeps its end callback from resetting state.
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.addListener(new SimpleAnimationListener() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Idle is restored only by an uncanceled return to 0 outside the refreshing state,
                // and only then do handlers get onUIReset.
                if (!canceled && target == 0 && mStatus != STATUS_REFRESHING) {
                    mStatus = STATUS_IDLE;
                    for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
                        handler.onUIReset(PtrFrameLayout.this);
                    }
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 离开窗口时把进行中的动画直接走完，不留在半路
        if (mAnimator != null && mAnimator.isRunning()) {
            // end() jumps to the final value and runs the end listener, so a collapsing header
            // still reaches idle and resets its UI.
            mAnimator.end();
        }
    }
}
