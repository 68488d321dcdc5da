/*
 * Binds a list of Video entries into collection rows with a cover, title, play-through percentage
 * and formatted play count. The edit-mode flag, switched by setEditMode, decides in bindVideo
 * whether each row shows its checked/unchecked marker and a negative right padding. Leaving edit
 * mode also clears each video's checked flag as its row is bound. A cover is reloaded only when
 * the holder's stored URL differs.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.StringUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.List;

/**
 * 收藏列表适配器
 */
public class CollectionAdapter extends BaseRecyclerAdapter<Video> {
    private Context context;
    /**
     * Shared by all rows. setEditMode rebinds the whole list so each row picks up the change.
     */
    private boolean editMode;   //编辑模式
    /**
     * 70 dip in pixels, applied as negative right padding while in edit mode.
     */
    private int rightOffset;    //右边按钮偏移量

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public CollectionAdapter(Context context, List<Video> mDataList) {
        super(mDataList);
        this.context = context;
        rightOffset = PhoneUtil.dipToPixel(70, context);
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row keeps the layout params
        // declared in its layout.
        return new CollectionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Video data) {
        bindVideo((CollectionViewHolder) holder, position, data);
    }

    public void bindVideo(CollectionViewHolder holder, int position, Video video) {
        if (video == null)
            return;
        if (editMode) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            // In edit mode the marker image mirrors the video's checked state.
            if (video.isChecked())
                holder.checkIcon.setImageResource(R.drawable.ic_checked_yes);
            else
                holder.checkIcon.setImageResource(R.drawable.ic_checked_no);
            // Negative right padding moves the content's right bound rightOffset pixels past the
            // row's edge, e.g. -210 px if 70 dip is 210 px.
            holder.itemView.setPadding(0, 0, -rightOffset, 0);
        } else {
            // The checked flag is cleared on the Video object itself, and only when its row is
            // bound, so selections do not carry over for rebound rows.
            if (video.isChecked())
                video.setChecked(false);
            holder.checkIcon.setVisibility(View.GONE);
            holder.itemView.setPadding(0, 0, 0, 0);
        }

        // Compares against the cover URL saved as a tag under R.id.iv_cover, and a null tag or a
        // different URL triggers a reload. When a tag is present, getHarPic() is dereferenced, so
        // it must be non-null.
        if(holder.cover.getTag(R.id.iv_cover) == null || !video.getHarPic().equals(holder.cover.getTag(R.id.iv_cover))){
            // The tag is set before the load starts, so a rebind with the same URL does not start
            // a second load.
            holder.cover.setTag(R.id.iv_cover, video.getHarPic());
            ImageLoader.getInstance().loadCoverImage(context, video.getHarPic(), R.drawable.ic_def_cover, holder.cover);
        }
        holder.title.setText(video.getTitle());
        // Example: a fraction of 45 shows the history_play_fraction string followed by 45%.
        holder.fractionText.setText(context.getString(R.string.history_play_fraction) + String.valueOf(video.getFraction()) + "%");
        // The play count is formatted by StringUtil.formatNumber, then substituted into the
        // video_play_count format string.
        holder.playTimeText.setText(context.getString(R.string.video_play_count, StringUtil.formatNumber(context, video.getPlayNum())));
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its enclosing adapter.
     */
    public class CollectionViewHolder extends BaseRecyclerViewHolder {
        ImageView checkIcon;
        RoundedImageView cover;
        TextView title;
        TextView fractionText;
        TextView playTimeText;

        public CollectionViewHolder(View v) {
            super(v);
            checkIcon = (ImageView) v.findViewById(R.id.iv_checked);
            cover = (RoundedImageView) v.findViewById(R.id.iv_cover);
            title = (TextView) v.findViewById(R.id.tv_title);
            fractionText = (TextView) v.findViewById(R.id.tv_fraction);
            playTimeText = (TextView) v.findViewById(R.id.tv_video_time);
        }
    }
}
