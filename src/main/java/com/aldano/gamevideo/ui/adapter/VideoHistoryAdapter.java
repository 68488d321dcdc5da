/*
 * Lists watched videos in a RecyclerView and supports an edit mode for selecting entries. The
 * inEditMode flag is shared by all rows: setEditMode sets it and rebinds. bindVideoItem then shows
 * a check icon reflecting each Video's checked flag. In browse mode a bind clears the checked flag
 * of that row's video. Covers are reloaded only when the URL differs from the one tagged on the
 * ImageView.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.StringUtil;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.List;

/**
 * 功能:历史视频列表的适配器
 */
public class VideoHistoryAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * Starts false, so rows bind in browse mode until setEditMode(true) is called.
     */
    private boolean inEditMode;
    /**
     * 70dp in pixels, applied as a negative right padding on the content area in edit mode.
     */
    private int itemPadding = 0;

    public VideoHistoryAdapter(Context context, List<Video> data) {
        super(data);
        this.context = context;
        this.itemPadding = PhoneUtil.dipToPixel(70, context);
    }

    public boolean isEditMode() {
        return inEditMode;
    }

    /**
     * notifyDataSetChanged rebinds the rows, so icons and padding switch at once; without it, only
     * rows bound later would change.
     */
    public void setEditMode(boolean editMode) {
        this.inEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public VideoHistoryViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        //创建ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_history, null);
        VideoHistoryViewHolder viewHolder = new VideoHistoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final Object data) {
        bindVideoItem((VideoHistoryViewHolder) holder, position, (Video) data);
    }

    public void bindVideoItem(VideoHistoryViewHolder holder, int position, final Video video) {
        if (video == null) {
            return;
        }
        // Both branches set the icon visibility and the padding explicitly, because a recycled row
        // may come from the other mode.
        if (this.inEditMode) {
            //编辑模式
            holder.checkedIcon.setVisibility(View.VISIBLE);
            //判断选中状态
            if (video.isChecked()) {
                holder.checkedIcon.setImageResource(R.drawable.ic_checked_yes);
            } else {
                holder.checkedIcon.setImageResource(R.drawable.ic_checked_no);
            }
            //设置内容区域的右边距
            holder.contentLayout.setPadding(0, 0, -itemPadding, 0);
        } else {
            //浏览模式
            if (video.isChecked()) {
                // This changes the data item itself, not only the view, so the selection is gone
                // when edit mode is entered again.
                video.setChecked(false);
            }
            holder.checkedIcon.setVisibility(View.GONE);
            //还原内容区域的边距
            holder.contentLayout.setPadding(0, 0, 0, 0);
        }

        //封面地址变化时才重新加载
        if (!TextUtils.isEmpty(video.getHarPic())) {
            // The URL last requested for this ImageView is stored as a tag under R.id.iv_cover. A
            // rebind with the same URL skips the reload. An empty URL shows the default cover.
            if (holder.coverImage.getTag(R.id.iv_cover) == null || !video.getHarPic().equals(holder.coverImage.getTag(R.id.iv_cover))) {
                holder.coverImage.setTag(R.id.iv_cover, video.getHarPic());
                ImageLoader.getInstance().loadImage(this.context, video.getHarPic(), R.drawable.ic_def_cover, holder.coverImage);
            }
        } else {
            // Clearing the tag makes a later non-empty URL on this recycled view count as a
            // change, so it is loaded.
            holder.coverImage.setTag(R.id.iv_cover, null);
            ImageLoader.getInstance().loadImage(this.context, video.getHarPic(), R.drawable.ic_def_cover, holder.coverImage);
        }

        holder.titleText.setText(video.getTitle());
        holder.fractionText.setText(this.context.getString(R.string.video_play_count, StringUtil.formatNumber(this.context, video.getPlayNum())));
        holder.durationText.setText(TimeUtil.formatVideoTime(video.getDuration()));
        // Visibility is decided by getDatetime, while the shown text is formatted from getTime.
        if (!TextUtils.isEmpty(video.getDatetime())) {
            holder.datetimeText.setVisibility(View.VISIBLE);
            holder.datetimeText.setText(TimeUtil.formatHistoryTime(this.context, video.getTime()));
        } else {
            holder.datetimeText.setVisibility(View.GONE);
        }


    }

    /**
     * Declared as an inner, non-static class, so each holder keeps a reference to its enclosing
     * adapter.
     */
    public class VideoHistoryViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        RelativeLayout contentLayout;
        ImageView checkedIcon;
        RoundedImageView coverImage;
        TextView fractionText;
        TextView durationText;
        TextView titleText;
        TextView datetimeText;

        public VideoHistoryViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            checkedIcon = (ImageView) itemView.findViewById(R.id.iv_checked);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_cover);
            datetimeText = (TextView) itemView.findViewById(R.id.tv_datetime);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            fractionText = (TextView) itemView.findViewById(R.id.tv_fraction);
            durationText = (TextView) itemView.findViewById(R.id.tv_video_time);
        }
    }
}
