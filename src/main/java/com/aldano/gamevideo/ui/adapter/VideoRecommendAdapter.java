/*
 * Shows recommended videos as horizontal cards 150dp wide, each with a cover image and a title.
 * Margins chosen by position leave 20dp at both ends of the list and a 10dp gap between cards.
 * Tapping a card opens the detail screen for that video, and when the host is itself a detail
 * screen, it finishes so the new screen replaces it rather than stacking.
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
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.List;

public class VideoRecommendAdapter extends BaseRecyclerAdapter<Video> {
    private Context context;
    private int itemWidth = 0;

    public VideoRecommendAdapter(Context context, List<Video> mDatas) {
        super(mDatas);
        this.context = context;
        // Fixed card width in pixels, computed once from the context's density.
        itemWidth = PhoneUtil.dipToPixel(150, context);
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's XML layout params are dropped. bindItem supplies
        // RecyclerView params itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_recommend, null);
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Video video) {
        RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
        bindItem(viewHolder, position, video);
    }

    public void bindItem(RecommendViewHolder holder, int position, final Video video) {
        if (video != null) {
            RecyclerView.LayoutParams rlp = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Position 0 is checked first, so in a one-item list the card gets 20dp on the left
            // and 5dp on the right.
            if (position == 0) {
                rlp.leftMargin = PhoneUtil.dipToPixel(20, context);
                rlp.rightMargin = PhoneUtil.dipToPixel(5, context);
            } else if (position == getItemCount() - 1) {
                rlp.leftMargin = PhoneUtil.dipToPixel(5, context);
                rlp.rightMargin = PhoneUtil.dipToPixel(20, context);
            } else {
                rlp.leftMargin = PhoneUtil.dipToPixel(5, context);
                rlp.rightMargin = PhoneUtil.dipToPixel(5, context);
            }
            holder.itemView.setLayoutParams(rlp);
            holder.titleText.setText(video.getTitle());
            ImageLoader.getInstance().displayImage(context, video.getHarPic(), R.drawable.ic_def_cover, holder.coverImage);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoDetailActivity.start(context, video);
                    // Starts the new detail screen before finishing the current one.
                    if (context instanceof VideoDetailActivity) {
                        ((VideoDetailActivity) context).finish();
                    }
                }
            });
        }
    }

    static class RecommendViewHolder extends BaseRecyclerViewHolder {
        RoundedImageView coverImage;
        TextView titleText;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
