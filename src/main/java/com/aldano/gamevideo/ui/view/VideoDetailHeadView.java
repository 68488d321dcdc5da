/*
 * A LinearLayout header for a video detail screen that binds its child views after inflation,
 * routes their clicks through one handler and sets up a horizontal recommendation list. showVideo
 * stores the given video, shows its title and collect icon at once, then starts two requests: the
 * detail callback replaces the stored video with the server copy and fills counts, praise, follow
 * and author fields, and the related callback fills or hides the recommendation section. The
 * collect, praise and follow toggles read flags from the stored video, send the user to login when
 * needed, and change the video and the matching control only on a 200 reply. Share, comment and
 * info clicks go to listeners the host sets.
 */
package com.aldano.gamevideo.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.api.API_Video;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.activity.PersonalActivity;
import com.aldano.gamevideo.ui.adapter.VideoRecommendAdapter;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.dialog.LoadingDialog;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.ClickUtil;
import com.aldano.library.util.StringUtil;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频详情的头部布局
 */

public class VideoDetailHeadView extends LinearLayout implements View.OnClickListener {

    /**
     * 主播头像
     */
    private RoundedImageView authorAvatar;
    /**
     * 主播姓名
     */
    private TextView authorView;
    /**
     * 发布时间
     */
    private TextView postTimeView;
    /**
     * 关注按钮
     */
    private Button followButton;
    /**
     * 视频信息布局标题部分
     */
    private RelativeLayout infoTitleLayout;
    /**
     * 作者信息布局
     */
    private RelativeLayout authorLayout;
    /**
     * 视频标题
     */
    private TextView titleView;
    /**
     * 视频评论数
     */
    private TextView commentCountView;
    /**
     * 视频播放量
     */
    private TextView playCountView;
    /**
     * 箭头
     */
    private ImageButton arrowButton;
    /**
     * 收藏按钮
     */
    private ImageButton collectButton;
    /**
     * 点赞按钮
     */
    private ImageButton praiseButton;
    /**
     * 分享按钮
     */
    private ImageButton shareButton;
    /**
     * 视频信息布局内容部分
     */
    private LinearLayout infoLayout;
    /**
     * 精彩推荐
     */
    private WrapRecyclerView recommendList;
    /**
     * 精彩推荐控件布局
     */
    private LinearLayout recommendLayout;
    /**
     * 相关视频列表
     */
    private List<Video> relatedVideos;
    /**
     * 精彩推荐适配器
     */
    private VideoRecommendAdapter recommendAdapter;


    /**
     * 加载框
     */
    private LoadingDialog loadingDialog;

    /**
     * 当前视频信息
     */
    private Video video;

    private String placeholder = "";

    /**
     * Page size sent with the related-videos request, which passes 0 as the preceding paging
     * argument, so at most this many recommendations are asked for.
     */
    private static final int relatedPageSize = 4;

    /**
     * Receives both share and comment clicks; while null, those two clicks do nothing.
     */
    private VideoActionListener shareListener;
    /**
     * Receives title-row and arrow clicks; it is only called once a video has been stored.
     */
    private InfoClickListener infoListener;

    /**
     * Only the XML-inflation constructor exists, so child lookups wait for onFinishInflate rather
     * than running here.
     */
    public VideoDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children exist only once inflation is finished, so every findViewById and listener hookup
     * happens here, before showVideo or any callback can touch these fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        infoTitleLayout = (RelativeLayout) findViewById(R.id.rl_info_title);
        authorLayout = (RelativeLayout) findViewById(R.id.rl_author);
        titleView = (TextView) findViewById(R.id.tv_title);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        playCountView = (TextView) findViewById(R.id.tv_play_count);
        arrowButton = (ImageButton) findViewById(R.id.ib_arrow);
        collectButton = (ImageButton) findViewById(R.id.ib_collection);
        praiseButton = (ImageButton) findViewById(R.id.ib_praise);
        shareButton = (ImageButton) findViewById(R.id.ib_share);
        recommendList = (WrapRecyclerView) findViewById(R.id.rv_recommend);
        recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
        //信息布局
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        authorAvatar = (RoundedImageView) findViewById(R.id.iv_author);
        authorView = (TextView) findViewById(R.id.tv_author);
        postTimeView = (TextView) findViewById(R.id.tv_post_time);
        followButton = (Button) findViewById(R.id.btn_follow);
        //添加点击事件
        infoTitleLayout.setOnClickListener(this);
        authorLayout.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        // Click listeners are attached even in the layout editor, but screen width, the list and
        // the adapter are set up only at runtime, since they rely on app state.
        if (!isInEditMode()) {
            //初始化控件
            LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
            // Forces the info block to the full screen width regardless of its XML width.
            infoParams.width = GameVideoApp.getScreenWidth();
            // This one list instance is handed to the adapter below and is later cleared and
            // refilled in place by relatedVideosCallback; assigning a new list to the field would
            // leave the adapter showing the old one.
            if (relatedVideos == null) {
                relatedVideos = new ArrayList<>();
            }
            //初始化并设置列表适配器
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recommendList.setLayoutManager(layoutManager);
            // Keeps the horizontal list out of nested scrolling so it does not join in the
            // scrolling of an enclosing parent.
            recommendList.setNestedScrollingEnabled(false);
            recommendAdapter = new VideoRecommendAdapter(getContext(), relatedVideos);
            recommendList.setAdapter(recommendAdapter);
        }

    }

    @Override
    public void onClick(View v) {
        // One handler serves every clickable child, told apart by view id; ids without a case are
        // ignored.
        switch (v.getId()) {
            case R.id.ib_share:
                if (shareListener != null)
                    shareListener.onShareClick();
                break;
            // Follow goes through toggleFollow, which, unlike the collect and praise toggles, has
            // no fast-click check.
            case R.id.btn_follow:
                toggleFollow();
                break;
            case R.id.tv_comment_count:
                if (shareListener != null)
                    shareListener.onCommentClick();
                break;
            // The arrow and the title row share this case by fall-through; both need a listener
            // and a stored video.
            case R.id.ib_arrow:
            case R.id.rl_info_title:
                if(infoListener != null && video != null)
                    infoListener.onInfoClick(video);
                break;
            case R.id.ib_praise:
                togglePraise();
                break;
            case R.id.ib_collection:
                toggleCollect();
                break;
            case R.id.rl_author:
                // Opens the author's page with a User built from only the video's uid and
                // nickname; nothing happens before a video is stored.
                if (video != null) {
                    User user = new User();
                    user.setUid(video.getUid());
                    user.setNickname(video.getNickname());
                    PersonalActivity.start(getContext(), user);
                }
                break;
        }
    }

    /**
     * 在这里显示视频标题重本地获取
     *
     * @param video
     */
    public void showVideo(Video video, boolean showLoading) {
        // A null video is ignored completely: no field changes and no request is sent.
        if (video != null) {
            this.video = video;
            // Title and collect icon come from the passed object at once, so the header shows
            // something before the network replies; the detail callback may overwrite both.
            titleView.setText(video.getTitle());
            // 判断用户是否收藏此视频，显示不同图标
            if (video.isCollect()) {
                collectButton.setImageResource(R.drawable.ic_collect_yes);
            } else {
                collectButton.setImageResource(R.drawable.ic_collect_no);
            }
            // The loading dialog is closed only by the detail callback, not by the related-videos
            // one.
            if (showLoading)
                showLoading();
            // Both requests use the current user's uid, so flags such as collect and praise come
            // back for that user; the detail response later replaces this.video with a new object.
            API_Video.ins().getVideoDetail("VideoDetailActivity", video.getVid(), UserManager.getInstance().getUid(), videoDetailCallback);
            // Runs alongside the detail request; the two callbacks share no state except the
            // views, so their order of arrival does not matter.
            API_Video.ins().getRelateVideo("VideoDetailActivity", video.getVid(), UserManager.getInstance().getUid(), 0, relatedPageSize, relatedVideosCallback);
        }
    }

    public TextView getCommentView() {
        return commentCountView;
    }

    private void rotateArrowPositive() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrowButton, "rotation", 0.0f, 180.0f);
        animator.setDuration(200);
        animator.start();
    }

    private void rotateArrowNegative() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrowButton, "rotation", 180.0f, 0.0f);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * 获取视频详情回调
     */
    JsonResponseCallback videoDetailCallback = new JsonResponseCallback() {
        @Override
        public boolean onPreRequest() {
            return super.onPreRequest();
        }

        @Override
        public boolean onJsonResponse(JSONObject data, int errcode, String msg, int extra, boolean cache) {
            // The dialog is closed before the error check, so a failed request also dismisses it.
            hideLoading();
            // Only errcode 200 with a non-null body updates the view; otherwise the header keeps
            // what showVideo set and no loaded event is sent.
            if (errcode == 200 && data != null) {
                // The stored video becomes this freshly parsed object, so the toggles below read
                // flags from the server copy, not from the one passed to showVideo.
                Video thisVideo = new Gson().fromJson(data.toString(), Video.class);
                video = thisVideo;
                playCountView.setText(getResources().getString(R.string.video_play_count,
                        StringUtil.formatNumber(getContext(), thisVideo.getPlayNum())));
                commentCountView.setText(StringUtil.formatNumber(getContext(), thisVideo.getCommentNum()));
                // The title is replaced only when the server gives a non-empty one, so a blank
                // server title keeps the local one.
                if(!TextUtils.isEmpty(thisVideo.getTitle()))
                    titleView.setText(thisVideo.getTitle());
                if (thisVideo.isCollect())
                    collectButton.setImageResource(R.drawable.ic_collect_yes);
                else
                    collectButton.setImageResource(R.drawable.ic_collect_no);
                if (thisVideo.isPraise())
                    praiseButton.setImageResource(R.drawable.ic_praise_yes);
                else
                    praiseButton.setImageResource(R.drawable.ic_praise_no);
                // Followed style is gray background with purple text; not-followed is purple with
                // white text. followAuthor and unfollowAuthor repeat these exact styles, so change
                // all three together.
                if (thisVideo.isFollow()) {
                    followButton.setText(getContext().getString(R.string.follow_ok));
                    followButton.setBackgroundResource(R.drawable.bg_btn_round_gray);
                    followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.def_purple_color));
                } else {
                    followButton.setText(getContext().getString(R.string.personal_follow_add));
                    followButton.setBackgroundResource(R.drawable.bg_btn_round_purple);
                    followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }

                // After author name, post time and avatar are set, the whole parsed video is
                // broadcast as EVENT_VIDEO_DETAIL_LOADED for other listeners.
                authorView.setText(thisVideo.getNickname());
                // ctime is multiplied by 1000 to turn seconds into milliseconds; the long literal
                // makes the product a long, so a value such as 1,500,000,000 gives
                // 1,500,000,000,000 without int overflow.
                postTimeView.setText(getContext().getString(R.string.video_post, TimeUtil.formatVideoPostTime(getContext(),
                        thisVideo.getCtime() * 1000l)));
                // Shows the small default avatar until the head picture loads, or in its place if
                // it fails.
                ImageLoader.getInstance().loadImage(getContext(), thisVideo.getHeadpic(), R.drawable.ic_def_avatar_small, authorAvatar);
                //发送获取视频详情成功的消息
                EventManager.ins().sendEvent(EventCodes.EVENT_VIDEO_DETAIL_LOADED, 0, 0, thisVideo);
            }
            return false;
        }
    };

    /**
     * 获取相关视频列表回调
     */
    JsonResponseCallback relatedVideosCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject data, int errcode, String msg, int extra, boolean cache) {
            // Any non-200 reply or null body hides the whole recommendation section.
            if (errcode == 200 && data != null) {
                // Old items are cleared before the new page is added, so each response replaces
                // the list rather than appending to it.
                if (relatedVideos != null) {
                    relatedVideos.clear();
                }
                // Items are read from the "list" array; a missing or empty array hides the
                // section.
                JSONArray json = data.optJSONArray("list");
                if (json != null && json.length() > 0) {
                    for (int i = 0; i < json.length(); i++) {
                        // Each array element is parsed on its own with Gson into a Video.
                        relatedVideos.add(new Gson().fromJson(json.optJSONObject(i).toString(), Video.class));
                    }
                    // The adapter is notified only when items were added; in the empty case the
                    // section is hidden instead.
                    if (recommendAdapter != null)
                        recommendAdapter.notifyDataSetChanged();
                    recommendLayout.setVisibility(VISIBLE);
                } else {
                    //没有相关视频则隐藏此相关布局
                    recommendLayout.setVisibility(GONE);
                }
            } else {
                recommendLayout.setVisibility(GONE);
            }
            return false;
        }
    };

    /**
     * 收藏/取消收藏视频
     */
    public void toggleCollect() {
        // Nothing happens when ClickUtil.isFastDoubleClick reports true; the if-else chain below
        // belongs to that unbraced if.
        if (!ClickUtil.isFastDoubleClick())
            if (!UserManager.getInstance().isLoggedIn()) {
                // A logged-out user is sent to LoginActivity and no request is made.
                LoginActivity.start(getContext());
            } else if(video != null){
                // The current collect flag picks the direction: collected leads to cancel,
                // otherwise collect.
                if (video.isCollect()) {
                    cancelCollectVideo();
                } else {
                    collectVideo();
                }
            }
    }

    /**
     * 点赞/取消赞
     */
    public void togglePraise() {
        // Same structure as toggleCollect: fast-click gate, login check, then the praise flag
        // picks like or cancel.
        if (!ClickUtil.isFastDoubleClick())
            if (!UserManager.getInstance().isLoggedIn()) {
                LoginActivity.start(getContext());
            } else if(video != null){
                if (video.isPraise()) {
                    //已经赞过了，此时取消赞
                    cancelLikeVideo();
                } else {
                    //没有点过赞，此时点赞
                    likeVideo();
                }
            }
    }

    public void toggleFollow() {
        // A logged-out user is sent to login; with no stored video nothing happens.
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginActivity.start(getContext());
        } else if(video != null){
            // The follow flag from the stored video picks the direction.
            if (video.isFollow()) {
                unfollowAuthor();
            } else {
                followAuthor();
            }
        }
    }

    /**
     * Called only from toggleCollect after its null check on video; icon and status change only
     * when the server returns 200, and any other code shows the server message as a toast.
     */
    private void collectVideo() {
        API_Video.ins().collectVideo(
                "VideoDetailActivity",
                video.getVid(),
                UserManager.getInstance().getUid(),
                new StringResponseCallback() {
                    @Override
                    public boolean onStringResponse(String data, int errcode, String errmsg, int extra, boolean cache) {
                        if (errcode == 200) {
                            // The icon and the status stay in step, so the next toggleCollect
                            // picks the opposite call.
                            collectButton.setImageResource(R.drawable.ic_collect_yes);
                            video.setCollectStatus(1);
                            ToastUtil.showToast(GameVideoApp.getString(R.string.video_collect_success));
                        } else {
                            ToastUtil.showToast(errmsg);
                        }
                        return false;
                    }
                });
    }

    /**
     * Mirror of collectVideo, setting collect status 0 and the empty icon on success.
     */
    private void cancelCollectVideo() {
        API_Video.ins().cancelCollectVideo("VideoDetailActivity",
                video.getVid(),
                UserManager.getInstance().getUid(),
                new StringResponseCallback() {
                    @Override
                    public boolean onStringResponse(String data, int errcode, String errmsg, int extra, boolean cache) {
                        if (errcode == 200) {
                            collectButton.setImageResource(R.drawable.ic_collect_no);
                            video.setCollectStatus(0);
                            ToastUtil.showToast(GameVideoApp.getString(R.string.video_collect_cancel));
                        } else {
                            ToastUtil.showToast(errmsg);
                        }
                        return false;
                    }
                });
    }

    /**
     * 点赞视频
     */
    private void likeVideo() {
        // Unlike the collect calls, this API takes uid before the video id and the id as a String.
        API_Video.ins().goodVideo("VideoDetailActivity", UserManager.getInstance().getUid(), String.valueOf(video.getVid()), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errcode, String errmsg, int extra, boolean cache) {
                if (errcode == 200) {
                    // Good status and the icon change only on 200; no toast is shown on success,
                    // unlike collect.
                    video.setGoodStatus(1);
                    praiseButton.setImageResource(R.drawable.ic_praise_yes);
                } else {
                    ToastUtil.showToast(errmsg);
                }
                return false;
            }
        });
    }

    /**
     * 取消赞视频
     */
    private void cancelLikeVideo() {
        // Same argument order and String id as likeVideo; success sets good status 0.
        API_Video.ins().cancelGoodVideo("VideoDetailActivity", UserManager.getInstance().getUid(), String.valueOf(video.getVid()), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errcode, String errmsg, int extra, boolean cache) {
                if (errcode == 200) {
                    video.setGoodStatus(0);
                    praiseButton.setImageResource(R.drawable.ic_praise_no);
                } else {
                    ToastUtil.showToast(errmsg);
                }
                return false;
            }
        });
    }

    /**
     * 关注作者
     */
    private void followAuthor() {
        // Checks the video again even though toggleFollow already did, so direct callers are
        // covered too.
        if (video != null) {
            // This request uses the tag "http", not "VideoDetailActivity" like the video requests.
            API_User.ins().followUser("http", UserManager.getInstance().getUid(), video.getUid(), new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject data, int errcode, String msg, int extra, boolean cache) {
                    if (errcode == 200) {
                        // On success the follow flag is updated, EVENT_FOLLOW_CHANGED is broadcast
                        // with no payload, and the button takes the followed style.
                        video.setFocusStatus(1);
                        EventManager.ins().sendEvent(EventCodes.EVENT_FOLLOW_CHANGED, 0, 0, null);
                        followButton.setText(getContext().getString(R.string.follow_ok));
                        followButton.setBackgroundResource(R.drawable.bg_btn_round_gray);
                        followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.def_purple_color));
                    } else {
                        ToastUtil.showToast(msg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 取消关注作者
     */
    private void unfollowAuthor() {
        if (video != null) {
            // Mirror of followAuthor: on success it sets focus status 0, sends the same event and
            // restores the purple add-follow button.
            API_User.ins().cancelFollow("http", UserManager.getInstance().getUid(), video.getUid(), new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject data, int errcode, String msg, int extra, boolean cache) {
                    if (errcode == 200) {
                        video.setFocusStatus(0);
                        EventManager.ins().sendEvent(EventCodes.EVENT_FOLLOW_CHANGED, 0, 0, null);
                        followButton.setText(getContext().getString(R.string.personal_follow_add));
                        followButton.setBackgroundResource(R.drawable.bg_btn_round_purple);
                        followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    } else {
                        ToastUtil.showToast(msg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The dialog is created on first use and reused on later calls.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Despite the name, this listener also gets comment-count clicks.
     */
    public void setOnShareClickListener(VideoActionListener l) {
        this.shareListener = l;
    }

    public void setOnInfoClickListener(InfoClickListener l) {
        this.infoListener = l;
    }

    /**
     * Host callbacks for the share button and the comment count, both sent from onClick.
     */
    public interface VideoActionListener {
        void onShareClick();

        void onCommentClick();
    }
    /**
     * Called with the stored video when the title row or the arrow is clicked.
     */
    public interface InfoClickListener{
        void onInfoClick(Video video);
    }
}
