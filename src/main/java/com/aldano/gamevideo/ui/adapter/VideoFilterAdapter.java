/*
 * Binds each VideoFilter into a row as wide as the screen, holding a horizontal strip of its tags.
 * Every bind gives the row's inner list a new horizontal layout manager and a new FilterTagAdapter
 * over the filter's tag list. A rebind therefore restarts that tag adapter's selected index at 0,
 * while the Tag objects keep their checked flags.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.VideoFilter;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;

import java.util.List;

/**
 * 筛选列表适配器
 */
public class VideoFilterAdapter extends BaseRecyclerAdapter<VideoFilter> {
    private Context context;
    private int width = 0;

    public VideoFilterAdapter(Context context, List<VideoFilter> datas) {
        super(datas);
        this.context = context;
        // Read once, so rows keep this width for the adapter's lifetime.
        width = GameVideoApp.getScreenWidth();
    }

    @Override
    public VideoFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoFilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_filter, null));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, VideoFilter data) {
        bindFilter((VideoFilterViewHolder) holder, position, data);
    }

    public void bindFilter(VideoFilterViewHolder holder, int position, VideoFilter filter) {
        if (filter == null)
            return;
        // The width is the screen width in pixels rather than MATCH_PARENT.
        RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(itemParams);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.tagList.setLayoutManager(layoutManager);

        FilterTagAdapter tagAdapter = new FilterTagAdapter(context, filter.getTagList());
        holder.tagList.setAdapter(tagAdapter);
    }

    public static class VideoFilterViewHolder extends BaseRecyclerViewHolder {
        WrapRecyclerView tagList;

        public VideoFilterViewHolder(View v) {
            super(v);
            // After finding the tag list, change animations are turned off, so notifyItemChanged
            // in FilterTagAdapter redraws a tag without a change animation. The cast requires the
            // list's item animator to be a SimpleItemAnimator.
            tagList = (WrapRecyclerView) v.findViewById(R.id.rv_tag);
            ((SimpleItemAnimator) tagList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }
}
