/*
 * Binds search-result Video entries to rows that show a cover, a title, the post time and the
 * duration, with the first match of the search keyword colored in the title. Binding also clears
 * each video's checked flag. The cover is reloaded only when the URL stored on the holder's image
 * differs from the video's, which avoids reloading the same image when a row is rebound.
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
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.List;

/**
 * @des 搜索视频Adapter
 */

public class SearchVideoAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * Read on every bind of a video with a non-empty title, so it must be set before rows are
     * bound. Setting it does not rebind rows that are already shown.
     */
    private String keyword;

    public SearchVideoAdapter(Context context, List<Video> list) {
        super(list);
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public SearchVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchVideoViewHolder viewHolder = new SearchVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_video, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, Object data) {
        SearchVideoViewHolder viewHolder = (SearchVideoViewHolder) holder;
        Video video = (Video) data;
        bindItem(viewHolder, position, video);
    }

    public void bindItem(SearchVideoViewHolder viewHolder, final int position, final Video video) {
        if (video != null) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 15 dp top margin separates consecutive rows.
            params.topMargin = PhoneUtil.dipToPixel(15, context);
            viewHolder.itemView.setLayoutParams(params);
            // Clears the video's checked flag as a side effect of binding, so these results do not
            // carry a selection.
            if (video.isChecked()) {
                video.setChecked(false);
            }
            // The tag is keyed by R.id.iv_cover and holds the last URL loaded into this image. It
            // is null on a holder's first bind, which forces a load.
            if (viewHolder.coverImage.getTag(R.id.iv_cover) == null || !video.getHarPic().equals(viewHolder.coverImage.getTag(R.id.iv_cover))) {
                viewHolder.coverImage.setTag(R.id.iv_cover, video.getHarPic());
                ImageLoader.getInstance().display(context, video.getHarPic(), R.drawable.ic_def_cover, viewHolder.coverImage);
            }
            // A null or empty title clears the title view.
            if (!TextUtils.isEmpty(video.getTitle())) {
                SpannableString spanTitle = new SpannableString(video.getTitle());
                // Colors the first occurrence only. For title "top top" and keyword "top", index 0
                // and end 3 color only the first word.
                if (video.getTitle().contains(keyword)) {
                    int index = video.getTitle().indexOf(keyword);
                    int end = keyword.length() + index;
                    spanTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.def_purple_color)), index, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                viewHolder.titleText.setText(spanTitle);
            } else {
                viewHolder.titleText.setText(video.getTitle());
            }
            // Multiplying by the long literal 1000L makes the product a long, so converting
            // seconds to milliseconds does not overflow int for any value above 2,147,483 seconds.
            viewHolder.postTimeText.setText(context.getString(R.string.video_post, TimeUtil.formatVideoPostTime(context, video.getCtime() * 1000L)));
            // The duration is passed to TimeUtil.generateTime unchanged.
            viewHolder.durationText.setText(TimeUtil.generateTime(context, video.getDuration()));
        }
    }

    public class SearchVideoViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        RoundedImageView coverImage;
        TextView titleText;
        TextView postTimeText;
        TextView durationText;
        public SearchVideoViewHolder(View itemView) {
            super(itemView);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            postTimeText = (TextView) itemView.findViewById(R.id.tv_post_time);
            durationText = (TextView) itemView.findViewById(R.id.tv_video_time);
        }
    }
}
