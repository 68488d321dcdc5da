/*
 * Binds one filter row's tags into a horizontal strip where only one tag can be chosen.
 * selectedPosition tracks the chosen tag. Clicking an unchecked tag unchecks and redraws the
 * previous one and removes it from FilterManager. It then checks the clicked tag, adds it to
 * FilterManager unless it is at position 0, and sends EVENT_FILTER_TAG_CHANGED. Position 0 is
 * styled apart from the rest.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.FilterManager;
import com.aldano.gamevideo.server.entry.VideoFilter;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;

import java.util.List;

/**
 * 标签筛选列表适配器
 */
public class FilterTagAdapter extends BaseRecyclerAdapter<VideoFilter.Tag> {
    private Context context;
    /**
     * Starts at 0 whatever the tags' initial checked flags are, so the first click always unchecks
     * and removes the tag at position 0.
     */
    private int selectedPosition = 0;

    public FilterTagAdapter(Context context, List<VideoFilter.Tag> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public FilterTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_filter_tag, null));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, VideoFilter.Tag data) {
        bindTag((FilterTagViewHolder) holder, position, data);
    }

    public void bindTag(final FilterTagViewHolder holder, final int position, VideoFilter.Tag tag) {
        if (tag == null)
            return;
        RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Only the first tag gets a 15 dip left margin. Because new params are built on each bind,
        // recycled cells at other positions get no margin.
        if (position == 0)
            itemParams.leftMargin = PhoneUtil.dipToPixel(15, context);
        holder.itemView.setLayoutParams(itemParams);

        // Position 0 always uses purple text and shows a background only when checked. Other tags
        // switch between white text on a tag background and black text with no background.
        if (position == 0) {
            holder.tagText.setTextColor(ContextCompat.getColor(context, R.color.def_purple_color));
            if (tag.isChecked())
                holder.tagText.setBackgroundResource(R.drawable.shape_bg_filter_category);
            else
                holder.tagText.setBackgroundResource(0);
        } else {
            if (tag.isChecked()) {
                holder.tagText.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.tagText.setBackgroundResource(R.drawable.shape_bg_filter_tag);
            } else {
                holder.tagText.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.tagText.setBackgroundResource(0);
            }
        }

        holder.tagText.setText(tag.getName());
        // The Tag object is stored on the view, so the click handler reads the model from the
        // clicked view.
        holder.tagText.setTag(tag);
        holder.tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoFilter.Tag lastSelectedTag;

                VideoFilter.Tag selectedTag = (VideoFilter.Tag) v.getTag();
                // Clicking an already checked tag does nothing, so a tag cannot be deselected by
                // tapping it again.
                if (!selectedTag.isChecked()) {
                    // The previous selection is unchecked, dropped from FilterManager and redrawn
                    // through notifyItemChanged.
                    lastSelectedTag = getDataList().get(selectedPosition);
                    lastSelectedTag.setChecked(false);
                    FilterManager.getInstance().removeTag(lastSelectedTag);
                    notifyItemChanged(selectedPosition);

                    selectedTag.setChecked(true);
                    // The clicked view is restyled directly instead of through
                    // notifyItemChanged(position).
                    if(position == 0)
                        ((TextView)v).setBackgroundResource(R.drawable.shape_bg_filter_category);
                    else{
                        ((TextView)v).setBackgroundResource(R.drawable.shape_bg_filter_tag);
                        ((TextView)v).setTextColor(ContextCompat.getColor(context, R.color.white));
                    }

                    // Tag 0 is never added to FilterManager. For example, moving from tag 2 to tag
                    // 0 only removes tag 2, leaving no tag from this row in the manager.
                    if (position != 0)
                        FilterManager.getInstance().addTag(getDataList().get(position));
                    // position is the value captured when this listener was set at bind time.
                    selectedPosition = position;
                    // Sent after FilterManager has been updated, so receivers see the new tag set.
                    EventManager.ins().sendEvent(EventCodes.EVENT_FILTER_TAG_CHANGED, 0, 0, null);
                }
            }
        });
    }

    public static class FilterTagViewHolder extends BaseRecyclerViewHolder {
        TextView tagText;

        public FilterTagViewHolder(View v) {
            super(v);

            tagText = (TextView) v.findViewById(R.id.tv_tag);
        }
    }
}
