/*
 * Lists quick-search suggestions and colors the first occurrence of the current keyword in each
 * one. A tap posts EVENT_SEARCH_KEYWORD with the full suggestion text. bindItem reads the keyword
 * on every non-empty item, so setKeyword must be called before rows are bound.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
 * @des 快速搜索Adapter
 */

public class SearchQuickAdapter extends BaseRecyclerAdapter {
    private Context context;
    private List<String> items;
    /**
     * setKeyword only stores the value. Rows already on screen show the new highlight only after
     * they are bound again.
     */
    private String keyword;

    public SearchQuickAdapter(Context context, List<String> list) {
        super(list);
        this.context = context;
        items = list;
    }

    @Override
    public SearchQuickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_quick, null);
        SearchQuickViewHolder viewHolder = new SearchQuickViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Object data) {
        SearchQuickViewHolder viewHolder = (SearchQuickViewHolder) holder;
        String content = (String) data;
        bindItem(viewHolder, position, content);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void bindItem(final SearchQuickViewHolder viewHolder, int position, final String item) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(params);
        if (!TextUtils.isEmpty(item)) {
            SpannableString spanItem = new SpannableString(item);
            // Only the first match is colored. For item "abcab" and keyword "ab", index is 0 and
            // end is 2, so only the first two characters turn purple.
            if (item.contains(keyword)) {
                int index = item.indexOf(keyword);
                int end = keyword.length() + index;
                // The span covers the characters from index up to, but not including, end, in
                // def_purple_color.
                spanItem.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.def_purple_color)), index, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            viewHolder.titleText.setText(spanItem);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EVENT_SEARCH_KEYWORD: submit the tapped keyword as a search
                    EventManager.ins().sendEvent(EventCodes.EVENT_SEARCH_KEYWORD,0,0,item);
                }
            });
        } else {
            // An empty item clears both the text and the listener, so a reused holder does not
            // send the previous row's keyword when tapped.
            viewHolder.titleText.setText(item);
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    static class SearchQuickViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        TextView titleText;

        public SearchQuickViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_hotword);
        }
    }

}
