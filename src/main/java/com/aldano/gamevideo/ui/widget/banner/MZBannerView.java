/*
 * Paging carousel built on a ViewPager. setPages copies the data and installs an adapter. start
 * and pause turn on and off a self-rescheduling runnable that advances one page every DELAY ms,
 * and touches, attach and detach pause or restart that timer. With more than one item the adapter
 * reports the count times LOOP_TIMES and maps positions back with modulo, so paging appears
 * endless both ways. The playing flag is the shared state every timer path checks.
 */
package com.aldano.gamevideo.ui.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aldano.gamevideo.ui.widget.banner.holder.BannerCreator;
import com.aldano.gamevideo.ui.widget.banner.holder.BannerHolder;
import com.aldano.library.runtime.WeakHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：start 后每隔一段时间自动翻到下一页，触摸时暂停，pause 停止
 */
public class MZBannerView extends RelativeLayout {
    /**
     * Milliseconds between automatic page turns, and also the wait after start, after a release or
     * after reattaching.
     */
    private static final int DELAY = 3000;
    /**
     * 多页时页数放大这么多倍以便循环翻页
     */
    private static final int LOOP_TIMES = 1000;

    private ViewPager viewPager;
    /**
     * Raw List. setPages replaces it with a copy, so later changes to the caller's list are not
     * seen.
     */
    private List datas = new ArrayList();
    private BannerCreator creator;
    private BannerPageClickListener pageClickListener;
    private WeakHandler handler = new WeakHandler();
    private boolean playing = false;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself only while playing and with more than one item, so pause or a
            // one-item data set ends the chain.
            if (playing && getRealCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                handler.postDelayed(this, DELAY);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置数据和每页的视图创建器
     */
    public void setPages(List datas, BannerCreator creator) {
        this.datas = datas == null ? new ArrayList() : new ArrayList(datas);
        this.creator = creator;
        viewPager.setAdapter(new BannerPagerAdapter());
        // Starts in the middle so the user can also swipe back. With 5 items the count is 5000 and
        // the start is 2500, and 2500 % 5 = 0 shows item 0. With one or zero items it starts at 0.
        viewPager.setCurrentItem(getRealCount() > 1 ? getRealCount() * LOOP_TIMES / 2 : 0, false);
    }

    /**
     * 开始自动轮播
     */
    public void start() {
        // Clears any pending post first, so repeated start calls never run two chains at once.
        handler.removeCallbacks(loopRunnable);
        playing = true;
        handler.postDelayed(loopRunnable, DELAY);
    }

    /**
     * 暂停自动轮播
     */
    public void pause() {
        playing = false;
        handler.removeCallbacks(loopRunnable);
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.pageClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按住时不自动翻页，松开后重新计时
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A held finger cancels the pending turn. playing stays true, so the release
                // restarts the timer.
                handler.removeCallbacks(loopRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (playing) {
                    handler.removeCallbacks(loopRunnable);
                    handler.postDelayed(loopRunnable, DELAY);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops posting while the view is off the window. playing is kept, so onAttachedToWindow
        // can resume.
        handler.removeCallbacks(loopRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            handler.removeCallbacks(loopRunnable);
            handler.postDelayed(loopRunnable, DELAY);
        }
    }

    private int getRealCount() {
        return datas.size();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One or zero items are not multiplied, so a single page does not scroll and an empty
            // banner has no pages.
            return getRealCount() > 1 ? getRealCount() * LOOP_TIMES : getRealCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual position back to the data, so position 2503 with 5 items is index
            // 3. With no items the count is 0, so this line is never reached.
            final int realPosition = position % getRealCount();
            // A new holder and view are made for every page, and the click handler reports the
            // data index rather than the pager position.
            BannerHolder holder = creator.createHolder();
            View view = holder.createView(container.getContext());
            holder.onBind(container.getContext(), realPosition, datas.get(realPosition));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(v, realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * banner 页点击监听，position 为数据中的下标
     */
    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }
}
