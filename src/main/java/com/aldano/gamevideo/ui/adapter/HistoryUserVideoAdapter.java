/*
 * Shows Video entries as fixed-width cards in a RecyclerView, each with a cover, title and
 * duration. The card width is computed once in the constructor. Every bind replaces the item's
 * layout params, giving the first card a 20dp left edge and the last a 20dp right edge. Tapping a
 * card opens VideoDetailActivity for that video. When the adapter's context is itself a
 * VideoDetailActivity, that screen is then finished.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.List;

/**
 * 功能:用户历史视频列表的适配器
 */
public class HistoryUserVideoAdapter extends BaseRecyclerAdapter {

    /**
     * Card width in pixels: 150dp converted once with the context's density. The height is left to
     * the content.
     */
    private int itemWidth = 0;

    private Context context;

    public HistoryUserVideoAdapter(Context context, List<Video> data) {
        super(data);
        this.context = context;
        itemWidth = PhoneUtil.dipToPixel(150, context);
    }

    @Override
    public HistoryUserViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        //创建ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_history_user, null);
        HistoryUserViewHolder viewHolder = new HistoryUserViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final Object data) {
        bindVideoItem((HistoryUserViewHolder) holder, position, (Video) data);
    }

    /**
     * Margins depend on position and getItemCount, so after items are inserted or removed, the
     * neighbouring rows must be rebound for the edge margins to stay correct. A list of one item
     * takes the position-0 branch, with 20dp on the left and 5dp on the right.
     */
    public void bindVideoItem(HistoryUserViewHolder holder, int position, final Video video) {
        if (video == null) {
            return;
        }
        //设置边距
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
        if (position == 0) {
            layoutParams.leftMargin = PhoneUtil.dipToPixel(20, this.context);
            layoutParams.rightMargin = PhoneUtil.dipToPixel(5, this.context);
        } else if (position == (getItemCount() - 1)) {
            layoutParams.leftMargin = PhoneUtil.dipToPixel(5, this.context);
            layoutParams.rightMargin = PhoneUtil.dipToPixel(20, this.context);
        } else {
            layoutParams.leftMargin = PhoneUtil.dipToPixel(5, this.context);
            layoutParams.rightMargin = PhoneUtil.dipToPixel(5, this.context);
        }
        holder.itemView.setLayoutParams(layoutParams);
        holder.titleText.setText(video.getTitle());
        ImageLoader.getInstance().loadImage(this.context, video.getHarPic(), R.drawable.ic_def_cover, holder.coverImage);
        holder.timeText.setText(TimeUtil.formatVideoTime(video.getDuration()));
        //设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the adapter's context rather than v's, so the instanceof check below refers
                // to the screen that created the adapter.
                VideoDetailActivity.start(context, video);
                if (context instanceof VideoDetailActivity) {
                    ((VideoDetailActivity) context).finish();
                }
            }
        });
    }

    static class HistoryUserViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        RoundedImageView coverImage;
        TextView fractionText;
        TextView timeText;
        TextView titleText;

        public HistoryUserViewHolder(View itemView) {
            super(itemView);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_cover);
            fractionText = (TextView) itemView.findViewById(R.id.tv_fraction);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
