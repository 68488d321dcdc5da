/*
 * Lists the user's own videos and supports a check mode for selecting several of them.
 * setCheckMode stores the flag and rebinds every row. In check mode each row shows a checked or
 * unchecked icon from video.isChecked() and gets a negative right padding. Outside check mode the
 * icon is hidden, the padding is reset and the checked flag is cleared as each row is bound.
 * Covers reload only when the holder's tagged URL changes.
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
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.List;

/**
 * @des 我的视频Adapter
 */

public class VideoAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * 70 dp in pixels. It is applied as a negative right padding while check mode is on.
     */
    private int rightPadding;
    /**
     * Read in bindItem to choose between the selection layout and the plain layout.
     */
    private boolean checkMode;

    public VideoAdapter(Context context, List<Video> list) {
        super(list);
        this.context = context;
        rightPadding = PhoneUtil.dipToPixel(70, context);
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        // Rebinds every row so the icon and padding follow the new mode. Checked flags are cleared
        // in bindItem, so a video's flag is reset only when its row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the layout's own params, so
        // bindItem sets none.
        VideoViewHolder viewHolder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_my_video, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, Object data) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        Video video = (Video) data;
        bindItem(viewHolder, position, video);
    }

    public void bindItem(VideoViewHolder viewHolder, final int position, final Video video) {
        if (video != null) {
            if (checkMode) {
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                if (video.isChecked()) {
                    viewHolder.checkIcon.setImageResource(R.drawable.ic_checked_yes);
                } else {
                    viewHolder.checkIcon.setImageResource(R.drawable.ic_checked_no);
                }
                // A right padding of minus rightPadding widens the content area to the right by
                // that amount. The else branch puts it back to zero.
                viewHolder.itemView.setPadding(0, 0, -rightPadding, 0);
            } else {
                // Leaving check mode clears the selection of each video as its row is bound.
                if (video.isChecked()) {
                    video.setChecked(false);
                }
                viewHolder.checkIcon.setVisibility(View.GONE);
                viewHolder.itemView.setPadding(0, 0, 0, 0);
            }
            // The same URL tag check as in the search list: a null tag or a different URL triggers
            // a load and stores the new URL.
            if (viewHolder.cover.getTag(R.id.iv_cover) == null || !video.getHarPic().equals(viewHolder.cover.getTag(R.id.iv_cover))) {
                viewHolder.cover.setTag(R.id.iv_cover, video.getHarPic());
                ImageLoader.getInstance().display(context, video.getHarPic(), R.drawable.ic_def_cover, viewHolder.cover);
            }
            viewHolder.titleText.setText(video.getTitle());
            // Converts seconds to milliseconds as a long before formatting, so the product cannot
            // overflow int.
            viewHolder.postTimeText.setText(context.getString(R.string.video_post, TimeUtil.formatVideoPostTime(context, video.getCtime() * 1000L)));
            viewHolder.durationText.setText(TimeUtil.generateTime(context, video.getDuration()));
        }
    }

    public class VideoViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        ImageView checkIcon;
        RoundedImageView cover;
        TextView titleText;
        TextView postTimeText;
        TextView durationText;
        public VideoViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_checked);
            cover = (RoundedImageView) itemView.findViewById(R.id.iv_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            postTimeText = (TextView) itemView.findViewById(R.id.tv_post_time);
            durationText = (TextView) itemView.findViewById(R.id.tv_video_time);
        }
    }
}
