/*
 * Binds a feed of videos to full-width cells, each holding an inline 16:9 player, author details
 * and praise and share actions. onBindViewHolder casts the item and calls bindItem, which sizes
 * the views and wires the adapter-level click handlers, then passes control to
 * VideoViewHolder.bind to fill in the text and configure the GSY player through that holder's own
 * option builder. Praise toggles call the server and update the Video model. The praise icon's tag
 * records which video a cell currently shows, so a late reply repaints the views only if the cell
 * was not rebound. Playback and fullscreen events go to the VideoPlayListener given to
 * setListener.
 */
package com.aldano.gamevideo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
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
import com.aldano.gamevideo.ui.widget.video.ListVideoView;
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
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class VideoListAdapter2 extends BaseRecyclerAdapter {
    /**
     * Passed to the player builder as its play tag, together with the item position.
     */
    public static final String TAG = "VideoListAdapter";

    private Context context;
    /**
     * May stay null; every callback checks it before use.
     */
    private VideoPlayListener listener;
    /**
     * The three sizes are computed once in the constructor. Example: width 1080 gives videoHeight
     * 1080*9/16 = 607 by integer division, and infoHeight adds 50dp converted to pixels.
     */
    private int screenWidth = 0;
    private int videoHeight = 0;
    private int infoHeight = 0;
    /**
     * Becomes false the first time position 0 is bound, after which bindItem changes no mask alpha
     * at all.
     */
    private boolean firstBinding = true;   //记录列表是否是第一次加载

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Object item) {
        bindItem((VideoViewHolder) holder, position, (Video) item);
    }

    public VideoListAdapter2(Context context, List<Video> items) {
        super(items);
        this.context = context;
        screenWidth = GameVideoApp.getScreenWidth();
        videoHeight = screenWidth*9  / 16;
        infoHeight = videoHeight + PhoneUtil.dipToPixel(50.0f, context);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_list_dark, null);
        VideoViewHolder holder = new VideoViewHolder(view);
        return holder;
    }

    public void bindItem(final VideoViewHolder holder, final int position, final Video video) {
        if (video == null) return;
        // Cells are inflated without a parent, so fresh RecyclerView params are set on every bind
        // to force the root to screen width with wrapped height.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.rootView.setLayoutParams(lp);

        // The player's and the mask's params are changed in place on the objects the views already
        // hold.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.videoView.getLayoutParams();
        params.width = screenWidth;
        params.height = videoHeight;
        //遮罩高度覆盖视频和下方信息区域
        params = (RelativeLayout.LayoutParams) holder.maskView.getLayoutParams();
        params.height = infoHeight;
        //仅在首次绑定第一项时把遮罩置为透明
        if (position == 0 && firstBinding) {
            firstBinding = false;
            holder.maskView.setAlpha(0.0f);
            holder.infoMaskView.setAlpha(0.0f);
        }

        holder.titleView.setText(video.getTitle());
        // The profile screen receives a User that has only uid and nickname filled in.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = new User();
                user.setUid(video.getUid());
                user.setNickname(video.getNickname());
                PersonalActivity.start(context, user);
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo(video);
            }
        });
        // Each bind installs new listeners that capture this holder and this video. The praise
        // action is ignored on a fast repeat tap and sends a guest to the login screen. Otherwise
        // it picks praise or cancel from the model's current state.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginActivity.start(context);
                } else {
                    if (video.isPraise()) {
                        cancelPraise(video, holder.praiseIcon, holder.praiseCountView);
                    } else {
                        praiseVideo(video, holder.praiseIcon, holder.praiseCountView);
                    }
                }
            }
        });
        // Runs last, and sets the praise-icon tag that the praise replies compare against.
        holder.bind(context, position, video, listener);
    }

    /**
     * On code 200, updates the model, and the icon and count views captured at click time while
     * their cell still shows that video. Any other code only shows the server message.
     */
    private void praiseVideo(final Video video, final ImageView praiseIcon, final TextView praiseCount) {
        API_Video.ins().goodVideo("http", UserManager.getInstance().getUid(), String.valueOf(video.getVid()), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errorCode, String errorMsg, int extra, boolean isCache) {
                if (errorCode == 200) {
                    // The model is updated even when the cell has since moved on, so the next bind
                    // of this video shows the new state.
                    video.setGoodStatus(1);
                    video.setGoodNum(video.getGoodNum() + 1);
                    // This is a reference comparison against the tag set in bind. A cell recycled
                    // to another video fails it and is left untouched.
                    if (praiseIcon.getTag(R.id.iv_praise) == video) {
                        praiseIcon.setImageResource(R.drawable.ic_praise_yes);
                        praiseCount.setText(StringUtil.formatNumber(context, video.getGoodNum()));
                    }
                } else {
                    ToastUtil.showToast(errorMsg);
                }
                return false;
            }
        });
    }
    /**
     * Mirrors praiseVideo: on code 200 it clears the praise state and lowers the count, and any
     * other code shows the server message.
     */
    private void cancelPraise(final Video video, final ImageView praiseIcon, final TextView praiseCount) {
        API_Video.ins().cancelGoodVideo("http", UserManager.getInstance().getUid(), String.valueOf(video.getVid()), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errorCode, String errorMsg, int extra, boolean isCache) {
                if (errorCode == 200) {
                    video.setGoodStatus(0);
                    // The count never drops below zero: 5 becomes 4 and 0 stays 0.
                    video.setGoodNum(video.getGoodNum()-1 < 0 ? 0 : video.getGoodNum()-1);
                    if (praiseIcon.getTag(R.id.iv_praise) == video) {
                        praiseIcon.setImageResource(R.drawable.ic_praise_no);
                        praiseCount.setText(StringUtil.formatNumber(context, video.getGoodNum()));
                    }
                } else {
                    ToastUtil.showToast(errorMsg);
                }
                return false;
            }
        });
    }

    /**
     * The context must be an Activity or the cast throws. The introduction text is the title, "@",
     * the share prefix string and the video's share URL, and the same harPic is passed for both
     * image arguments.
     */
    private void shareVideo(Video video) {
        CustomShareBoard shareBoard = new CustomShareBoard((Activity) context, CustomShareBoard.ShareFrom.LIST);
        String introduction = video.getTitle()+"@"+context.getString(R.string.share_prefix_sina)+ServerAddressManager.getVideoShareUrl(video.getVid());
        shareBoard.loadShareImages(video.getTitle(), video.getVdesc(), introduction, video.getHarPic(),
                video.getHarPic(), ServerAddressManager.getVideoShareUrl(video.getVid()));
        shareBoard.showBoard();
    }

    /**
     * Holders take the listener as it is at bind time, so a listener set later reaches only cells
     * bound after the call.
     */
    public void setListener(VideoPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Each holder keeps one option builder and reuses it. Every bind overwrites its settings and
     * builds them onto videoView again.
     */
    static class VideoViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        /**
         * Set by bind and used by startFullscreen, so it is null until the first bind.
         */
        Context context;
        View rootView;
        ListVideoView videoView;
        RelativeLayout coverLayout;
        RoundedImageView avatarView;
        TextView titleView;
        TextView playCountView;
        TextView durationView;
        TextView nicknameView;
        TextView postTimeView;
        TextView praiseCountView;
        TextView commentCountView;
        ImageView praiseIcon;
        LinearLayout shareLayout;
        LinearLayout praiseLayout;
        View maskView;
        View infoMaskView;
        GSYVideoOptionBuilder videoOptionBuilder;

        public VideoViewHolder(View view) {
            super(view);
            rootView = view;
            videoView = (ListVideoView) view.findViewById(R.id.video_view);
            coverLayout = (RelativeLayout) view.findViewById(R.id.rl_cover);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            playCountView = (TextView) view.findViewById(R.id.tv_play_count);
            durationView = (TextView) view.findViewById(R.id.tv_video_time);
            nicknameView = (TextView) view.findViewById(R.id.tv_name);
            postTimeView = (TextView) view.findViewById(R.id.tv_post_time);
            praiseCountView = (TextView) view.findViewById(R.id.tv_praise_count);
            commentCountView = (TextView) view.findViewById(R.id.tv_comment_count);
            avatarView = (RoundedImageView) view.findViewById(R.id.iv_avatar);
            praiseIcon = (ImageView) view.findViewById(R.id.iv_praise);
            shareLayout = (LinearLayout) view.findViewById(R.id.ll_share);
            praiseLayout = (LinearLayout) view.findViewById(R.id.ll_praise);
            maskView = view.findViewById(R.id.mask_view);
            infoMaskView = view.findViewById(R.id.info_mask_view);
            videoOptionBuilder = new GSYVideoOptionBuilder();
        }

        public void bind(final Context context, final int position, final Video video, final VideoPlayListener listener) {
            // Position 0 alone gets the "share" transition name; any other position clears it, so
            // a recycled cell never keeps it.
            this.context = context;
            // Only the cell at position 0 gets the "share" transition name, so the video view can
            // act as a shared element; a cell rebound to another position drops it.
            if (position == 0) {
                // 共享视频画面
                ViewCompat.setTransitionName(videoView, "share");
            } else {
                ViewCompat.setTransitionName(videoView, null);
            }
            ImageLoader.getInstance().loadImage(context, video.getHeadpic(), R.drawable.ic_def_avatar_small, avatarView);
            // Marks the video this cell shows, for a praise reply that comes after a rebind.
            praiseIcon.setTag(R.id.iv_praise, video);
            if (video.isPraise()) {
                praiseIcon.setImageResource(R.drawable.ic_praise_yes);
            } else {
                praiseIcon.setImageResource(R.drawable.ic_praise_no);
            }
            titleView.setText(video.getTitle());
            // Play count, post time, praise count and comment count are formatted from the model
            // on every bind, so they follow any changes made by the praise replies.
            playCountView.setText(context.getString(R.string.video_play_count, StringUtil.formatNumber(context, video.getPlayNum())));
            durationView.setText(TimeUtil.formatVideoTime(video.getDuration()));
            nicknameView.setText(video.getNickname());
            // ctime is treated as seconds; multiplying by 1000L makes the product a long, so a
            // large seconds value cannot overflow int.
            postTimeView.setText(context.getString(R.string.video_post, TimeUtil.formatVideoPostTime(context, video.getCtime() * 1000L)));
            praiseCountView.setText(StringUtil.formatNumber(context, video.getGoodNum()));
            commentCountView.setText(StringUtil.formatNumber(context, video.getCommentNum()));

            // The play tag and the play position passed here identify this player among the list's
            // players.
            videoOptionBuilder
                    .setIsTouchWiget(false)//不响应touch
                    .setUrl(video.getPlayUrl())
                    .setVideoTitle(video.getTitle())
                    .setCacheWithPlay(true)
                    .setCachePath(new File(GameVideoApp.cachePath))
                    .setRotateViewAuto(true)
                    .setPlayTag(TAG)
                    .setShowFullAnimation(true)
                    .setLockLand(false)
                    .setNeedLockFull(false)
                    .setPlayPosition(position)
                    .setEnlargeImageRes(R.drawable.ic_video_tofullscreen)
                    .setShrinkImageRes(R.drawable.ic_video_toembedd)
                    .setStandardVideoAllCallBack(new VideoPlayCallbackAdapter() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                        }

                        @Override
                        public void onClickBlank(String url, Object... objects) {
                            // A tap on a blank area of the inline player enters fullscreen only
                            // while the bottom control bar exists and is hidden.
                            if (videoView.getBottomContainer() != null && !videoView.getBottomContainer().isShown()) {
                                startFullscreen(videoView);
                            }
                        }

                        @Override
                        public void onClickBlankFullscreen(String url, Object... objects) {
                            // In fullscreen, a tap first dismisses a showing dialog. Otherwise, if
                            // the bottom layout is hidden, it leaves fullscreen.
                            if (videoView.isShowDialog()) {
                                videoView.setShowDialog(false);
                            } else if (!videoView.getCurrentPlayer().findViewById(R.id.layout_bottom).isShown() && !videoView.isShowDialog()) {
                                StandardGSYVideoPlayer.backFromWindowFull(context);
                            }
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            ((StandardGSYVideoPlayer) videoView.getCurrentPlayer()).setDialogProgressColor(ContextCompat.getColor(context, R.color.def_purple_color), ContextCompat.getColor(context, R.color.white));
                            if (listener != null) listener.onFullscreenEntered();
                            videoView.getCurrentPlayer().getFullscreenButton().setVisibility(View.GONE);
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            // Leaving fullscreen shows the fullscreen button again and hides the
                            // cover over the inline player.
                            super.onQuitFullscreen(url, objects);
                            if (listener != null) listener.onFullscreenQuit();
                            videoView.getCurrentPlayer().getFullscreenButton().setVisibility(View.VISIBLE);
                            coverLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onClickStartIcon(String url, Object... objects) {
                            super.onClickStartIcon(url, objects);
                            // Only taps in the inline player are reported, along with this cell's
                            // masks.
                            if (listener != null && !videoView.isIfCurrentIsFullscreen()) {
                                listener.onPlayClicked(position, maskView, infoMaskView);
                            }
                        }

                        @Override
                        public void onAutoComplete(String url, Object... objects) {
                            super.onAutoComplete(url, objects);
                            // On completion the player first leaves fullscreen if it is there,
                            // then reports the bound position.
                            if (videoView.isIfCurrentIsFullscreen()) {
                                StandardGSYVideoPlayer.backFromWindowFull(context);
                            }
                            if (listener != null) listener.onPlayCompleted(position);
                        }
                    }).build(videoView);

            // The cover, the hidden top controls and the fullscreen click handler are applied
            // after build.
            videoView.setCoverView(coverLayout);
            videoView.loadCover(video.getHarPic());
            videoView.getTopContainer().setVisibility(View.GONE);
            videoView.getBackButton().setVisibility(View.GONE);
            videoView.getTitleTextView().setVisibility(View.GONE);
            // Replaces the fullscreen button's handler on every bind with one that goes through
            // startFullscreen.
            videoView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFullscreen(videoView);
                }
            });
        }

        private void startFullscreen(StandardGSYVideoPlayer videoView) {
            // Relies on the context stored by bind, so it must not run before the first bind.
            videoView.startWindowFullscreen(context, true, true);
        }
    }

    /**
     * The positions passed back are the ones captured when the cell was bound, not looked up again
     * when the event fires.
     */
    public interface VideoPlayListener {
        void onPlayClicked(int position, View maskView, View infoMaskView);
        void onPlayCompleted(int position);
        void onFullscreenEntered();
        void onFullscreenQuit();
    }
}
