/*
 * Binds Video items to feed rows, each with a 16:9 embedded player, author avatar and name, tags,
 * counters, and praise and share buttons. The constructor computes row and player sizes once from
 * the screen width. Each bind then resizes the row and player, passes the adapter's click listener
 * to the holder, and lets the holder fill the views and build the player options. A praise tap
 * checks login, then calls the server; the reply updates the shared Video object and, if the row
 * still shows that video, the row's views. Taps on the cover or on a blank spot of the player
 * reach OnVideoClickListener with the player view and the video.
 */
package com.aldano.gamevideo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_Video;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.net.ServerAddressManager;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.activity.PersonalActivity;
import com.aldano.gamevideo.ui.widget.video.NoneVideoView;
import com.aldano.gamevideo.ui.widget.video.VideoPlayCallbackAdapter;
import com.aldano.gamevideo.umeng.CustomShareBoard;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.util.ClickUtil;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.StringUtil;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class VideoListAdapter extends BaseRecyclerAdapter<Video> {

    /**
     * Given to the player builder as the play tag, so every row's player in this list carries the
     * same tag.
     */
    public static final String TAG = "VideoListAdapter";

    private Context context;
    /**
     * Width given to each row's RecyclerView params, so rows span the full screen.
     */
    private int screenWidth = 0;
    /**
     * Player width: screen width less 40dp; the height is derived from it in the constructor.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private OnVideoClickListener listener;

    public VideoListAdapter(Context context, List<Video> mDatas) {
        super(mDatas);
        this.context = context;
        this.screenWidth = GameVideoApp.getScreenWidth();
        // Example: a 1080 px screen where 40dp is 120 px gives a width of 960 and a height of 960
        // * 9 / 16 = 540. Integer division truncates, so a width of 1000 gives 562.
        this.itemWidth = GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(40, context);
        //按16:9计算视频高度
        this.itemHeight = itemWidth * 9 / 16;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, the root's XML layout params are not applied, which is why
        // bindItem sets the row's RecyclerView params itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_list_light, null);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Video video) {
        // The cast holds because onCreateViewHolder only ever returns a VideoViewHolder.
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        bindItem(viewHolder, position, video);
    }

    public void bindItem(final VideoViewHolder holder, int position, final Video video) {
        // A null item is skipped, so a recycled row keeps the content and click handlers from its
        // previous bind.
        if (video != null) {
            RecyclerView.LayoutParams rl = new RecyclerView.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.rootView.setLayoutParams(rl);
            // The cast requires the player's parent in the cell layout to be a RelativeLayout, or
            // it throws ClassCastException.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.videoView.getLayoutParams();
            rlp.width = itemWidth;
            rlp.height = itemHeight;

            holder.titleText.setText(video.getTitle());

            // The listener is copied only when one is set. A holder bound before
            // setOnVideoClickListener gets it at its next bind.
            if (listener != null) {
                holder.setOnVideoClickListener(listener);
            }
            // bindData also tags praiseIcon with this video, which the praise callbacks compare
            // against.
            holder.bindData(context, position, video);

            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入个人中心
                    User user = new User();
                    user.setUid(video.getUid());
                    user.setNickname(video.getNickname());
                    PersonalActivity.start(context, user);
                }
            });

            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickUtil reports as a fast repeat are dropped, which keeps one
                    // tap from sending two praise requests.
                    if (!ClickUtil.isFastDoubleClick()) {
                        if (!UserManager.getInstance().isLoggedIn()) {
                            LoginActivity.start(context);
                        } else {
                            // The request is chosen by the video's current praise state, which
                            // changes only when a server reply succeeds.
                            if (video.isPraise()) {
                                cancelPraiseVideo(video, holder.praiseIcon, holder.praiseCountText);
                            } else {
                                praiseVideo(video, holder.praiseIcon, holder.praiseCountText);
                            }
                        }
                    }
                }
            });

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareVideo(video);
                }
            });
        }
    }

    /**
     * On a 200 reply this updates the list's Video object, and the captured views while their row
     * still shows that video, with no notify call. A later rebind then shows the same state. Any
     * other code shows the server message and leaves the model unchanged.
     */
    private void praiseVideo(final Video video, final ImageView icon, final TextView countText) {
        // The request carries the logged-in user's uid and the video id as a string. The reply
        // runs the callback below.
        API_Video.ins().goodVideo("http", UserManager.getInstance().getUid(), String.valueOf(video.getVid()), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject jsonObject, int code, String msg, int extra, boolean isCache) {
                if (code == 200) {
                    //点赞成功，修改页面视图
                    video.setGoodStatus(1);
                    video.setGoodNum(video.getGoodNum() + 1);
                    // The check is by reference. If the row was recycled for another video before
                    // the reply arrived, the tag differs, and only the model changes.
                    if (icon.getTag(R.id.iv_praise) == video) {
                        icon.setImageResource(R.drawable.ic_praise_yes);
                        countText.setText(StringUtil.formatNumber(context, video.getGoodNum()));
                    }
                } else {
                    ToastUtil.showToast(msg);
                }
                return false;
            }
        });
    }

    /**
     * Undoes a praise in the same way as praiseVideo. On a 200 reply it clears the status and
     * lowers the count, and it updates the row's views only if the row still shows this video. Any
     * other code shows the server message.
     */
    private void cancelPraiseVideo(final Video video, final ImageView icon, final TextView countText) {
        API_Video.ins().cancelGoodVideo("http", UserManager.getInstance().getUid(), String.valueOf(video.getVid()), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject jsonObject, int code, String msg, int extra, boolean isCache) {
                if (code == 200) {
                    //取消点赞成功，修改页面视图
                    video.setGoodStatus(0);
                    // The count never goes below zero: 5 becomes 4, and 0 stays 0.
                    video.setGoodNum(video.getGoodNum() - 1 < 0 ? 0 : video.getGoodNum() - 1);
                    if (icon.getTag(R.id.iv_praise) == video) {
                        icon.setImageResource(R.drawable.ic_praise_no);
                        countText.setText(StringUtil.formatNumber(context, video.getGoodNum()));
                    }
                } else {
                    ToastUtil.showToast(msg);
                }
                return false;
            }
        });
    }

    /**
     * Casts the context to Activity, so the adapter must be built with an Activity context or
     * sharing throws ClassCastException.
     */
    private void shareVideo(final Video video){
        CustomShareBoard shareBoard = new CustomShareBoard((Activity)context, CustomShareBoard.ShareFrom.LIST);
        // The share text is the title, "@", the share prefix string and the video's share URL
        // joined together. The cover picture is passed as both image arguments.
        String shareTitle = video.getTitle() + "@" + context.getString(R.string.share_prefix_sina) + ServerAddressManager.getVideoShareUrl(video.getVid());
        shareBoard.loadShareImages(video.getTitle(), video.getVdesc(), shareTitle, video.getHarPic(), video.getHarPic(),
                ServerAddressManager.getVideoShareUrl(video.getVid()));
        shareBoard.showBoard();
    }

    /**
     * Stored for holders, which pick it up at their next bind.
     */
    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the row's player view with the video. For a tap on a blank spot of the player, the
     * video's position field is set to the current playback position first.
     */
    public interface OnVideoClickListener {
        public void onVideoClick(NoneVideoView videoView, Video video);
    }

    static class VideoViewHolder extends BaseRecyclerViewHolder {
        NoneVideoView videoView;
        RelativeLayout coverLayout;
        TextView tagText;
        TextView titleText;
        TextView playCountText;
        TextView durationText;
        TextView nameText;
        TextView postTimeText;
        TextView praiseCountText;
        TextView commentCountText;
        RoundedImageView avatarImage;
        ImageView praiseIcon;
        LinearLayout praiseLayout;
        LinearLayout shareLayout;

        /**
         * Set on each bindData call, before any string lookup that needs it.
         */
        Context context;
        View rootView;
        /**
         * Copied from the adapter on bind and read inside the player and cover click handlers.
         */
        OnVideoClickListener listener;

        public VideoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            videoView = (NoneVideoView) itemView.findViewById(R.id.video_view);
            coverLayout = (RelativeLayout) itemView.findViewById(R.id.rl_cover);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            playCountText = (TextView) itemView.findViewById(R.id.tv_play_count);
            durationText = (TextView) itemView.findViewById(R.id.tv_video_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            postTimeText = (TextView) itemView.findViewById(R.id.tv_post_time);
            praiseCountText = (TextView) itemView.findViewById(R.id.tv_praise_count);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
            avatarImage = (RoundedImageView) itemView.findViewById(R.id.iv_avatar);
            praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise);
            praiseLayout = (LinearLayout) itemView.findViewById(R.id.ll_praise);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_share);
        }

        /**
         * Fills every view from the video and rebuilds the player options each time the row is
         * bound, so a recycled row shows only the new video's data.
         */
        public void bindData(final Context c, final int pos, final Video video) {
            context = c;
            ImageLoader.getInstance().displayImage(context, video.getHeadpic(), R.drawable.ic_def_avatar_small, avatarImage);
            // Marks the video this row shows, for a praise reply that comes after a rebind.
            praiseIcon.setTag(R.id.iv_praise, video);
            if (video.isPraise()) {
                praiseIcon.setImageResource(R.drawable.ic_praise_yes);
            } else {
                praiseIcon.setImageResource(R.drawable.ic_praise_no);
            }
            // Example: tags "a,b" show as "#a/b#". Null or empty tags clear the text, so a
            // recycled row drops the old tags.
            if (!TextUtils.isEmpty(video.getTags())) {
                tagText.setText("#" + video.getTags().replaceAll(",", "/") + "#");
            } else {
                tagText.setText("");
            }
            titleText.setText(video.getTitle());
            playCountText.setText(context.getString(R.string.video_play_count, StringUtil.formatNumber(context, video.getPlayNum())));
            durationText.setText(TimeUtil.formatVideoTime(video.getDuration()));
            nameText.setText(video.getNickname());
            // Treats ctime as seconds. Multiplying by 1000L turns it into milliseconds and does
            // the arithmetic in long.
            postTimeText.setText(context.getString(R.string.video_post, TimeUtil.formatVideoPostTime(context, video.getCtime() * 1000L)));
            praiseCountText.setText(StringUtil.formatNumber(context, video.getGoodNum()));
            commentCountText.setText(StringUtil.formatNumber(context, video.getCommentNum()));

            // The play tag and row position passed below identify this row's player to the player
            // library. Playback caches to the app's cache path.
            GSYVideoOptionBuilder gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
            gsyVideoOptionBuilder.setIsTouchWiget(false)
                    .setUrl(video.getPlayUrl())
                    .setVideoTitle(video.getTitle())
                    .setCacheWithPlay(true)
                    .setCachePath(new File(GameVideoApp.cachePath))
                    .setRotateViewAuto(true)
                    .setLockLand(true)
                    .setPlayTag(TAG)
                    .setShowFullAnimation(true)
                    .setNeedLockFull(false)
                    .setPlayPosition(pos)
                    .setEnlargeImageRes(R.drawable.ic_video_tofullscreen)
                    .setShrinkImageRes(R.drawable.ic_video_toembedd)
                    .setVideoAllCallBack(new VideoPlayCallbackAdapter() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                        }

                        @Override
                        public void onClickBlank(String url, Object... objects) {
                            super.onClickBlank(url, objects);
                            if (listener != null) {
                                // Saves where playback was before handing off, so the receiver can
                                // read the position from the video.
                                video.setPosition(videoView.getCurrentPositionWhenPlaying());
                                listener.onVideoClick(videoView, video);
                            }
                        }

                        @Override
                        public void onClickStartThumb(String url, Object... objects) {
                            super.onClickStartThumb(url, objects);
                        }
                    }).build(videoView);
            // The cover layout is attached to the player before the cover image is loaded and its
            // click handler is set.
            videoView.setCoverView(coverLayout);
            videoView.loadCover(video.getHarPic());
            videoView.getCoverImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cover tap hands off without updating the video's position field.
                    if (listener != null) {
                        listener.onVideoClick(videoView, video);
                    }
                }
            });
        }

        public void setOnVideoClickListener(OnVideoClickListener listener) {
            this.listener = listener;
        }
    }
}
