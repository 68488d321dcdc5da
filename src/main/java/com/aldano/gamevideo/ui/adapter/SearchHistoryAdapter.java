/*
 * Shows search history keywords as a grid of two equal-width columns and broadcasts a tapped
 * keyword through EventManager as EVENT_SEARCH_KEYWORD. The cell width is computed once in the
 * constructor. Each cell's side margins depend on whether its position is even or odd.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;

import java.util.List;

/**
 * @des 搜索历史记录Adapter
 */

public class SearchHistoryAdapter extends BaseRecyclerAdapter {
    private Context context;
    private List<String> items;
    /**
     * Width of one cell, shared by every row.
     */
    private int itemWidth = 0;

    public SearchHistoryAdapter(Context context, List<String> list) {
        super(list);
        this.context = context;
        items = list;
        // Screen width minus 50 dp, split in two. For example, if 50 dp came to 150 px on a 1080
        // px screen, each cell would be 465 px wide.
        itemWidth = (GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(50, context)) / 2;
    }

    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_history_item, null);
        SearchHistoryViewHolder viewHolder = new SearchHistoryViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Object data) {
        SearchHistoryViewHolder viewHolder = (SearchHistoryViewHolder) holder;
        String content = (String) data;
        bindItem(viewHolder, position, content);
    }

    @Override
    public int getItemCount() {
        // Counts the adapter's own reference to the list and gives zero when it is null.
        return items != null ? items.size() : 0;
    }

    public void bindItem(final SearchHistoryViewHolder viewHolder, int position, final String item) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Assumes even positions sit in the left column: they get a 5 dp right margin, and odd
        // positions get a 5 dp left margin, giving a 10 dp gap between the columns.
        if (position % 2 == 0) {
            params.leftMargin = PhoneUtil.dipToPixel(0, context);
            params.rightMargin = PhoneUtil.dipToPixel(5, context);
        } else {
            params.leftMargin = PhoneUtil.dipToPixel(5, context);
            params.rightMargin = PhoneUtil.dipToPixel(0, context);
        }
        viewHolder.itemView.setLayoutParams(params);
        // An empty keyword gets neither text nor a new click listener.
        if (!TextUtils.isEmpty(item)) {
            viewHolder.historyText.setText(item);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EVENT_SEARCH_KEYWORD: submit the tapped keyword as a search
                    EventManager.ins().sendEvent(EventCodes.EVENT_SEARCH_KEYWORD,0,0,item);
                }
            });
        }
    }

    static class SearchHistoryViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        TextView historyText;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            historyText = (TextView) itemView.findViewById(R.id.tv_history);
        }
    }

}
