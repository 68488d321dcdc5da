/*
 * Renders the hot-search ranking as full-width rows that show a 1-based rank and the keyword.
 * Ranks one to three get their own colors, and the divider is hidden on the first row only.
 * Tapping a row posts EVENT_SEARCH_KEYWORD with that row's keyword through EventManager.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;

import java.util.List;

/**
 * @des 搜索热搜Adapter
 */

public class SearchHotAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * The adapter's own reference to the list, used only for the item count.
     */
    private List<String> items;

    public SearchHotAdapter(Context context, List<String> list) {
        super(list);
        this.context = context;
        items = list;
    }

    @Override
    public SearchHotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_hot, null);
        SearchHotViewHolder viewHolder = new SearchHotViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Object data) {
        SearchHotViewHolder viewHolder = (SearchHotViewHolder) holder;
        String content = (String) data;
        bindItem(viewHolder, position, content);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    public void bindItem(final SearchHotViewHolder viewHolder, int position, final String item) {
        // Full width and wrap-content height are set here because onCreateViewHolder inflates with
        // a null root.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(params);
        // Empty keywords get no rank, text, styling or listener.
        if (!TextUtils.isEmpty(item)) {
            // The rank is the position plus one, so position 0 shows 1 and position 3 shows 4.
            viewHolder.rankText.setText(String.valueOf(position + 1));
            viewHolder.titleText.setText(item);
            // Every branch sets the divider, the text color and the background because holders are
            // reused. A branch that skipped one of them would keep the previous row's styling.
            if (position == 0) {
                viewHolder.dividerView.setVisibility(View.GONE);
                viewHolder.rankText.setTextColor(ContextCompat.getColor(context, R.color.white));
                viewHolder.rankText.setBackgroundColor(ContextCompat.getColor(context, R.color.search_hot_rank_1_color));
            } else if (position == 1) {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
                viewHolder.rankText.setTextColor(ContextCompat.getColor(context, R.color.white));
                viewHolder.rankText.setBackgroundColor(ContextCompat.getColor(context, R.color.search_hot_rank_2_color));
            } else if (position == 2) {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
                viewHolder.rankText.setTextColor(ContextCompat.getColor(context, R.color.white));
                viewHolder.rankText.setBackgroundColor(ContextCompat.getColor(context, R.color.search_hot_rank_3_color));
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
                viewHolder.rankText.setTextColor(ContextCompat.getColor(context, R.color.black_50));
                viewHolder.rankText.setBackgroundColor(ContextCompat.getColor(context, R.color.search_hot_rank_4_color));
            }
            // The keyword is captured when the row is bound, so the tap sends the text this row is
            // showing.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EVENT_SEARCH_KEYWORD: submit the tapped keyword as a search
                    EventManager.ins().sendEvent(EventCodes.EVENT_SEARCH_KEYWORD,0,0,item);
                }
            });
        }
    }

    static class SearchHotViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        TextView rankText;
        TextView titleText;
        View dividerView;

        public SearchHotViewHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.tv_num);
            titleText = (TextView) itemView.findViewById(R.id.tv_hotword);
            dividerView = itemView.findViewById(R.id.line_view);
        }
    }

}
