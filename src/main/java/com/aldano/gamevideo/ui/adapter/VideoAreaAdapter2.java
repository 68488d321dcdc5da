/*
 * Displays Video entries as large cards in a RecyclerView, each showing a cover, title, formatted
 * play count and duration. The card size is fixed once from the screen width. Every bind sets both
 * the item's size with position-dependent margins and the cover's size. A tap opens
 * VideoDetailActivity, and the current screen is finished when the adapter's context is a
 * VideoDetailActivity.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.StringUtil;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.List;

public class VideoAreaAdapter2 extends BaseRecyclerAdapter {

    /**
     * Card width and height in pixels, computed in the constructor and reused for every bind.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    private Context context;

    public VideoAreaAdapter2(Context context, List<Video> data) {
        super(data);
        this.context = context;
        // Screen width less 40dp, which matches the 20dp outer margins given to the first and last
        // cards.
        this.itemWidth = GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(40, context);
        // Keeps a 335:211 aspect ratio with integer arithmetic. A width of 1000 px gives
        // 1000*211/335 = 629 px, with 629.85 truncated. Multiplying before dividing avoids losing
        // precision to an early truncation.
        this.itemHeight = this.itemWidth * 211 / 335;
    }

    @Override
    public VideoAreaViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        //创建ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_area, null);
        VideoAreaViewHolder viewHolder = new VideoAreaViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final Object data) {
        bindVideoItem((VideoAreaViewHolder) holder, position, (Video) data);
    }

    public void bindVideoItem(VideoAreaViewHolder holder, int position, final Video video) {
        if (video == null) {
            return;
        }
        RecyclerView.LayoutParams layoutParams = null;
        //设置整个Item的宽高
        layoutParams = new RecyclerView.LayoutParams(this.itemWidth, this.itemHeight);

        // The first card gets 20dp left and 5dp right, the last 5dp and 20dp, and the others 5dp
        // each, so neighbouring cards sit 10dp apart.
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

        //封面图的宽高
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
        // Changes the cover's existing params object in place so the cover matches the card size.
        coverParams.width = this.itemWidth;
        coverParams.height = this.itemHeight;
        holder.titleText.setText(video.getTitle());
        ImageLoader.getInstance().loadImage(context, video.getHarPic(), R.drawable.ic_def_cover, holder.coverImage);
        // The play count is formatted by StringUtil.formatNumber and placed into the
        // video_play_count string template.
        holder.playCountText.setText(this.context.getString(R.string.video_play_count, StringUtil.formatNumber(this.context, video.getPlayNum())));
        holder.durationText.setText(TimeUtil.formatVideoTime(video.getDuration()));
        //点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDetailActivity.start(context, video);
                if (context instanceof VideoDetailActivity) {
                    ((VideoDetailActivity) context).finish();
                }
            }
        });
    }

    static class VideoAreaViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        RoundedImageView coverImage;
        TextView titleText;
        TextView playCountText;
        TextView durationText;

        public VideoAreaViewHolder(View itemView) {
            super(itemView);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_video_title);
            playCountText = (TextView) itemView.findViewById(R.id.tv_play_count);
            durationText = (TextView) itemView.findViewById(R.id.tv_video_time);
        }
    }
}
