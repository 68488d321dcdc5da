/*
 * Wraps whatever adapter is set in a WrapAdapter that lists header views, then the inner adapter's
 * rows, then footer views. When an empty view is set and the inner adapter has no items, a single
 * empty row replaces the data rows. The wrapper observes the inner adapter and re-emits its change
 * events shifted by the header count. Adding headers, footers or an empty view triggers a full
 * notifyDataSetChanged. Header, footer and empty rows are FrameLayout containers, and the stored
 * View is moved into its container at bind time.
 */
package com.aldano.library.widget.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部、尾部和空数据行的RecyclerView。setAdapter传入的Adapter被包一层（getWarpAdapter()），
 * 顺序为：头部、数据行（数据为空时是空数据行）、尾部。
 * 包装Adapter的view type：头部 -1，尾部 -2，空数据行 -3，数据行为内部Adapter自己的type。
 * 内部Adapter的notifyItemXxx按头部数量平移后转发；内部Adapter收到的position都是数据下标。
 * 头部、尾部、空数据行在setAdapter前后添加都可以。
 */
public class WrapRecyclerView extends RecyclerView {

    public static final int TYPE_HEADER = -1;
    public static final int TYPE_FOOTER = -2;
    public static final int TYPE_EMPTY = -3;

    /**
     * WrapAdapter reads these lists live for every position calculation, so any change to them
     * must be followed by a notify on the wrapper, as the add methods do.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footViews = new ArrayList<>();
    private View emptyView;
    private WrapAdapter wrapAdapter;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregisters the old wrapper's observer from its inner adapter, so a replaced adapter no
        // longer forwards its events into this view.
        if (wrapAdapter != null) {
            wrapAdapter.release();
        }
        // A null adapter leaves no wrapper, so the add methods skip notifying until an adapter is
        // set.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /**
     * 包装后的Adapter（也是getAdapter()的返回值），position含头部
     */
    public Adapter getWarpAdapter() {
        return wrapAdapter;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void addFootView(View view) {
        footViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 内部Adapter没有数据时，在头部后面显示的一行
     */
    public void setEmptyView(View view) {
        emptyView = view;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter inner;
        /**
         * Maps inner adapter events to wrapper positions by adding headerViews.size(). For
         * example, with 2 headers an inner insert at 3 becomes a wrapper insert at 5.
         */
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // While the empty row is showing, inner positions don't match wrapper rows, so the
                // whole list is refreshed instead.
                if (showEmpty()) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                if (showEmpty()) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // 空数据行出现或消失时整体刷新
                if (inner.getItemCount() == itemCount && emptyView != null) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Removing down to zero items makes the empty row appear, so a full refresh
                // replaces the range removal.
                if (showEmpty()) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Both ends of each move are shifted by the header count.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + headerViews.size() + i, toPosition + headerViews.size() + i);
                }
            }
        };

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        private boolean showEmpty() {
            return emptyView != null && inner.getItemCount() == 0;
        }

        /**
         * Counts the rows between headers and footers: 1 for the empty row, otherwise the inner
         * count.
         */
        private int dataCount() {
            return showEmpty() ? 1 : inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + dataCount() + footViews.size();
        }

        /**
         * Example with 2 headers, 3 inner items and 1 footer: positions 0-1 are headers, 2-4 map
         * to inner 0-2, and 5 is the footer. Inner view types must avoid -1, -2 and -3, or
         * onCreateViewHolder would treat them as wrapper rows.
         */
        @Override
        public int getItemViewType(int position) {
            int headers = headerViews.size();
            if (position < headers) {
                return TYPE_HEADER;
            }
            if (position >= headers + dataCount()) {
                return TYPE_FOOTER;
            }
            if (showEmpty()) {
                return TYPE_EMPTY;
            }
            return inner.getItemViewType(position - headers);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All three wrapper types get a fresh empty container. Which view goes in is decided
            // at bind time, because a holder of one type is reused for different header or footer
            // indices.
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER || viewType == TYPE_EMPTY) {
                // 头部、尾部共用一种type，所以行本身是一个容器，绑定时把对应的View放进去
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new ViewHolder(container) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int headers = headerViews.size();
            int viewType = holder.getItemViewType();
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER || viewType == TYPE_EMPTY) {
                View view;
                if (viewType == TYPE_HEADER) {
                    // Headers occupy wrapper positions 0..headers-1, so position indexes
                    // headerViews directly. The footer index subtracts the headers and data rows;
                    // position 5 with 2 headers and 3 data rows is footer 0.
                    view = headerViews.get(position);
                } else if (viewType == TYPE_FOOTER) {
                    view = footViews.get(position - headers - dataCount());
                } else {
                    view = emptyView;
                }
                FrameLayout container = (FrameLayout) holder.itemView;
                // The view may still sit in another recycled container. It is detached from there
                // first, since a View can have only one parent, and the target container is
                // emptied so it holds just this view.
                if (view.getParent() != container) {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    container.removeAllViews();
                    // 没有布局参数的View占满宽、高度自适应
                    if (view.getLayoutParams() == null) {
                        container.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    } else {
                        container.addView(view);
                    }
                }
                return;
            }
            // The holder's type is not a wrapper type, so the inner adapter created it. The inner
            // adapter gets the data index, not the wrapper position.
            inner.onBindViewHolder(holder, position - headers);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            int viewType = holder.getItemViewType();
            // Lifecycle calls for wrapper containers are not passed on, so the inner adapter only
            // sees holders it created.
            if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER && viewType != TYPE_EMPTY) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            int viewType = holder.getItemViewType();
            if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER && viewType != TYPE_EMPTY) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            int viewType = holder.getItemViewType();
            if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER && viewType != TYPE_EMPTY) {
                inner.onViewDetachedFromWindow(holder);
            }
        }
    }
}
