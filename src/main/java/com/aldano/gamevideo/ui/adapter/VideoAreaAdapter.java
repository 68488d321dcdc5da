/*
 * Binds VideoArea entries into full-width VideoAreaView cards. Each card receives its data through
 * setData, then is restyled by position. The first card gets a transparent background, white texts
 * and a purple "more" icon. Every other card gets a white background, black texts and the plain
 * "more" icon. Both branches set all four properties, so a recycled card never keeps the other
 * style.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.VideoArea;
import com.aldano.gamevideo.ui.view.VideoAreaView;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;

import java.util.List;

/**
 * 视频专区适配器
 */
public class VideoAreaAdapter extends BaseRecyclerAdapter<VideoArea> {
    private Context context;

    public VideoAreaAdapter(Context context, List<VideoArea> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public VideoAreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoAreaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_area_card, null));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder holder, int position, VideoArea data) {
        bindArea((VideoAreaViewHolder) holder, position, data);
    }

    public void bindArea(VideoAreaViewHolder holder, int position, VideoArea videoArea) {
        if (videoArea == null)
            return;
        // Full width and content height. The card was inflated with a null parent, so it has no
        // RecyclerView params until they are set here.
        RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(itemParams);
        // setData runs first, and the style set below depends only on the position.
        holder.areaView.setData(videoArea);
        // The card must contain views with ids iv_more, tv_category and tv_category_desc, because
        // each lookup is dereferenced at once.
        if (position == 0) {
            holder.areaView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            ((ImageView) holder.areaView.findViewById(R.id.iv_more)).setImageResource(R.drawable.ic_video_more_purple);
            ((TextView) holder.areaView.findViewById(R.id.tv_category)).setTextColor(ContextCompat.getColor(context, R.color.white));
            ((TextView) holder.areaView.findViewById(R.id.tv_category_desc)).setTextColor(ContextCompat.getColor(context, R.color.white_50));
        } else {
            holder.areaView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            ((ImageView) holder.areaView.findViewById(R.id.iv_more)).setImageResource(R.drawable.ic_video_more);
            ((TextView) holder.areaView.findViewById(R.id.tv_category)).setTextColor(ContextCompat.getColor(context, R.color.black));
            ((TextView) holder.areaView.findViewById(R.id.tv_category_desc)).setTextColor(ContextCompat.getColor(context, R.color.black_50));
        }
    }

    static class VideoAreaViewHolder extends BaseRecyclerViewHolder {
        VideoAreaView areaView;
        public VideoAreaViewHolder(View view) {
            super(view);
            // The inflated root itself is cast to VideoAreaView, so cell_video_area_card must use
            // one as its root element, or this cast throws.
            areaView = (VideoAreaView) view;
        }
    }
}
