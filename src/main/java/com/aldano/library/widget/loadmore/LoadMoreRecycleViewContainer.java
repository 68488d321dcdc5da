/*
 * Watches the wrapped RecyclerView's scrolling and asks a LoadMoreHandler for the next page, with
 * the footer text following the loading, hasMore and emptyResult flags. A load starts from a
 * scroll to the end in auto mode, or from a footer click otherwise; startLoadMore sets loading and
 * posts loadMoreRunnable, which refreshes the footer and calls the handler. The caller must call
 * loadMoreFinish when the page arrives; that clears loading, cancels a still pending runnable and
 * updates the footer.
 */
package com.aldano.library.widget.loadmore;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.library.R;
import com.aldano.library.widget.recycle.WrapRecyclerView;

/**
 * 包在RecyclerView外面的加载更多容器（布局里放一个RecyclerView作为子View）。
 * 列表滑到底部且上一次loadMoreFinish说还有更多时，回调一次LoadMoreHandler.onLoadMore，
 * 直到下一次loadMoreFinish之前不会再回调。第一次loadMoreFinish之前不加载更多。
 */
public class LoadMoreRecycleViewContainer extends LinearLayout implements LoadMoreContainer {

    /**
     * First RecyclerView child found after inflation; it stays null when the container is built in
     * code and never inflated, and then no scroll listener is installed.
     */
    private RecyclerView recyclerView;
    private TextView footerView;
    private int footerVisibility = GONE;
    private boolean autoLoadMore = true;
    /**
     * True from startLoadMore until loadMoreFinish, blocking further loads meanwhile.
     */
    private boolean loading;
    /**
     * Starts false, which is why nothing loads before the first loadMoreFinish.
     */
    private boolean hasMore;
    /**
     * Starts true, so the footer stays hidden until a page reports otherwise.
     */
    private boolean emptyResult = true;
    private LoadMoreHandler loadMoreHandler;
    /**
     * Caller's listener; scroll events are passed on to it because the container keeps its own
     * listener on the list.
     */
    private RecyclerView.OnScrollListener onScrollListener;

    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the loading text before the handler runs, since loading is already true.
            updateFooter();
            if (loadMoreHandler != null) {
                loadMoreHandler.onLoadMore(LoadMoreRecycleViewContainer.this);
            }
        }
    };

    public LoadMoreRecycleViewContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LoadMoreRecycleViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                recyclerView = (RecyclerView) getChildAt(i);
                recyclerView.addOnScrollListener(scrollListener);
                break;
            }
        }
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(rv, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Forwarded before the end check, so the caller sees the scroll even when it triggers
            // a load.
            if (onScrollListener != null) {
                onScrollListener.onScrolled(rv, dx, dy);
            }
            // Fires on every scroll step while at the end; the loading flag in startLoadMore keeps
            // this to one request.
            if (autoLoadMore && isAtEnd(rv)) {
                startLoadMore();
            }
        }
    };

    /**
     * 是否滑到了底部：最后一个数据行（其后最多还有一个尾部）已经露出
     */
    private static boolean isAtEnd(RecyclerView rv) {
        RecyclerView.LayoutManager manager = rv.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            // The footer counts as an item: e.g. 20 rows plus a footer give itemCount 21, so a
            // last visible position of 19 or later is the end. With no visible children the
            // position is NO_POSITION and never counts as the end.
            return last != RecyclerView.NO_POSITION && last >= manager.getItemCount() - 2;
        }
        // Other layout managers count as at the end when the list can't scroll further down.
        return !rv.canScrollVertically(1);
    }

    private void startLoadMore() {
        // Without a handler nothing is started, so loading is never set with nobody to call
        // loadMoreFinish.
        if (loading || !hasMore || loadMoreHandler == null) {
            return;
        }
        loading = true;
        // 可能在列表布局过程中触发，放到下一帧再改尾部和回调
        post(loadMoreRunnable);
    }

    /**
     * 在列表末尾加上默认的尾部（加载中/没有更多/点击加载更多）。
     * visibility 是尾部空闲时（没在加载）的可见性，例如 View.GONE 表示只在加载下一页时显示；
     * 没有更多数据（loadMoreFinish(false, false)）时显示“没有更多了”，也用这个可见性。
     * 可以在setAdapter之前调用。
     */
    public void useDefaultFooter(int visibility) {
        footerVisibility = visibility;
        // The footer is created and attached once; later calls only change the idle visibility and
        // refresh it.
        if (footerView == null) {
            footerView = new TextView(getContext());
            footerView.setGravity(Gravity.CENTER);
            footerView.setTextSize(13);
            footerView.setTextColor(ContextCompat.getColor(getContext(), R.color.lib_widget_hint_text));
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            footerView.setPadding(padding, padding, padding, padding);
            // RecyclerView.LayoutParams let the view serve as a list item on the WrapRecyclerView
            // path.
            footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks load only in manual mode; in auto mode the footer is just a status
                    // line.
                    if (!autoLoadMore) {
                        startLoadMore();
                    }
                }
            });
            // A WrapRecyclerView shows the footer as its last item; otherwise it sits below the
            // list inside this LinearLayout. recyclerView is set only after inflation, so a call
            // before that takes the second path.
            if (recyclerView instanceof WrapRecyclerView) {
                ((WrapRecyclerView) recyclerView).addFootView(footerView);
            } else {
                addView(footerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        updateFooter();
    }

    /**
     * true：滑到底部自动加载；false：点击尾部加载
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
        updateFooter();
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    /**
     * 列表的滚动回调转发给这个监听
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * 一页加载完成。
     * (false, true)：满一页，还可以加载更多；(true, false)：没有数据或数据很少，不再加载、不显示尾部；
     * (false, false)：最后一页，不再加载，尾部显示“没有更多了”
     */
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        // Cancels a load still waiting to run, so the handler isn't called for a page that has
        // already finished.
        removeCallbacks(loadMoreRunnable);
        this.loading = false;
        this.emptyResult = emptyResult;
        this.hasMore = hasMore;
        updateFooter();
    }

    private void updateFooter() {
        if (footerView == null) {
            return;
        }
        // Order matters: loading overrides everything, then hasMore, then emptyResult; the last
        // branch is a final page that had data.
        if (loading) {
            footerView.setText(R.string.lib_widget_load_more_loading);
            footerView.setVisibility(VISIBLE);
        } else if (hasMore) {
            if (autoLoadMore) {
                footerView.setText(R.string.lib_widget_load_more_loading);
                // In auto mode an idle footer already reads as loading, so when visible it shows
                // that text before the scroll reaches the end.
                footerView.setVisibility(footerVisibility);
            } else {
                footerView.setText(R.string.lib_widget_load_more_click);
                footerView.setVisibility(VISIBLE);
            }
        } else if (emptyResult) {
            footerView.setVisibility(GONE);
        } else {
            footerView.setText(R.string.lib_widget_load_more_no_more);
            footerView.setVisibility(footerVisibility);
        }
    }
}
