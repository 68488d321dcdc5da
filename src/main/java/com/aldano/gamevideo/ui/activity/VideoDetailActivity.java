/*
 * Shows one video's detail screen: a 16:9 player at the top, its comments below with
 * pull-to-refresh and paging, and an input bar for posting a comment or reply. The video comes
 * from the intent, or from saved state; initView wires the views and listeners, and initData then
 * starts playback, counts a play and asks for the first comment page. Both JsonResponseCallbacks
 * fill the one comments list that CommentAdapter draws, and global EventManager events connect the
 * screen to its panels, for hiding them, reloading comments, replying to a reply and reporting.
 * The back key is consumed in a fixed order: keyboard, input bar, info panel, reply panel, then
 * the player. On destroy, playback progress is written to the local video DAO and the position
 * read on back is broadcast.
 */
package com.aldano.gamevideo.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.ui.adapter.CommentAdapter;
import com.aldano.gamevideo.ui.home.VideoDetailFragment;
import com.aldano.gamevideo.ui.home.VideoReplyFragment;
import com.aldano.gamevideo.ui.popup.ReportPopup;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.gamevideo.util.KeyboardUtil;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.db.dao.DaoFactory;
import com.aldano.gamevideo.server.api.API_Comment;
import com.aldano.gamevideo.server.api.API_Video;
import com.aldano.gamevideo.server.entry.Comment;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.server.net.ServerAddressManager;
import com.aldano.gamevideo.ui.view.PlayerView;
import com.aldano.gamevideo.ui.view.VideoDetailHeadView;
import com.aldano.gamevideo.umeng.CustomShareBoard;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.log.DLOG;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.WeakHandler;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.AndroidBug5497Workaround;
import com.aldano.library.util.ClickUtil;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.StringUtil;
import com.aldano.library.util.ViewUtil;
import com.aldano.library.widget.RatioImageView;
import com.aldano.library.widget.SimpleAnimationListener;
import com.aldano.library.widget.loadmore.LoadMoreContainer;
import com.aldano.library.widget.loadmore.LoadMoreHandler;
import com.aldano.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.refresh.PtrClassicFrameLayout;
import com.aldano.library.widget.refresh.PtrDefaultHandler;
import com.aldano.library.widget.refresh.PtrFrameLayout;
import com.aldano.library.widget.refresh.PtrHandler;
import com.aldano.library.widget.refresh.header.HomeFrameHeader;
import com.aldano.library.widget.roundimg.RoundedImageView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail screen for one Video passed under "video_object". It shows a player area sized 16:9, a
 * comment list whose first row is a VideoDetailHeadView, and a comment input bar. Info and reply
 * panels are added as fragments into fl_content. The video field may be replaced later by event
 * EVENT_VIDEO_DETAIL_LOADED.
 */
public class VideoDetailActivity extends BaseActivity implements VideoDetailHeadView.InfoClickListener, VideoDetailHeadView.VideoActionListener, AndroidBug5497Workaround.OnKeyboardToggleListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, PtrHandler {
    /**
     * Also used as the network request tag, so onDestroy can cancel every request this screen
     * issued with one cancelTag call.
     */
    public static final String TAG = "VideoDetailActivity";
    private FrameLayout videoContainer, contentContainer;
    private ImageButton backButton, playButton, inputCloseButton;
    private RelativeLayout detailLayout, tempInputLayout;
    private LinearLayout inputLayout;
    private RoundedImageView avatarView;
    private Button sendButton;
    private EditText inputEdit;
    private RatioImageView coverImage;
    private PlayerView playerView;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private WrapRecyclerView commentList;
    private VideoDetailHeadView headView;
    private View shareMaskView;
    private CommentAdapter commentAdapter;
    /**
     * The adapter is built over this same list instance in initData, so both comment callbacks
     * change it in place and then call notifyDataSetChanged rather than handing the adapter a new
     * list.
     */
    private List<Comment> comments;
    /**
     * Any callbacks still queued on this handler are dropped in onDestroy.
     */
    private WeakHandler handler = new WeakHandler();
    private Video video;
    /**
     * Empty or null means no play URL has been taken yet; the EVENT_VIDEO_DETAIL_LOADED handler
     * starts playback only in that case, so once the intent's video supplied a URL a later event
     * doesn't restart playback.
     */
    private String playUrl = "";
    private VideoDetailFragment videoFragment;
    private VideoReplyFragment replyFragment;
    /**
     * Offset sent with each comment request: 0 for a refresh and comments.size() for load more, so
     * after two full pages the next request asks from 40.
     */
    private int commentOffset = 0;
    /**
     * The comment whose row was tapped last; a reply sent while no replyTarget is set goes to this
     * comment.
     */
    private Comment selectedComment;
    /**
     * keyboardShown follows the keyboard toggle callbacks; replyMode is true while the reply panel
     * is open and makes sendComment reply instead of commenting; refreshAfterComment is set after
     * a new comment succeeds so the next refresh result scrolls to the first comment.
     */
    private boolean hasLoaded = false, keyboardShown = false, replyMode = false, refreshAfterComment = false;
    /**
     * Set by EVENT_REPLY_TO_REPLY and cleared by resetInput; while set, a reply goes to this
     * entry's uid and comment id instead of selectedComment.
     */
    private Comment.CommentReplyListEntity replyTarget;
    private LinearLayoutManager layoutManager;
    /**
     * savedPosition is the player position read on a back press and sent with EVENT_CONTINUE_PLAY
     * in onDestroy; it stays 0 if the screen is left another way. targetPosition is the list
     * position scrollToCommentPosition is bringing to the top.
     */
    private int savedPosition = 0, targetPosition;
    /**
     * Set when the target row lay below the visible rows; the next onScrolled call consumes it to
     * finish aligning that row.
     */
    private boolean pendingScroll;
    /**
     * A page that comes back with exactly this many comments tells the load-more footer that more
     * may exist.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Passes the whole Video as a Serializable extra under "video_object", the key initView and
     * the saved-state methods also use.
     */
    public static void start(Context context, Video video) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_object", video);
        // 推送等非页面的Context打开时需要新任务
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void setStatusBar() {
    }

    @Override
    public void initView() {
        //保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoContainer = (FrameLayout) findViewById(R.id.fl_video);
        contentContainer = (FrameLayout) findViewById(R.id.fl_content);
        backButton = (ImageButton) findViewById(R.id.ib_h5_back);
        playButton = (ImageButton) findViewById(R.id.ib_temp_play);
        coverImage = (RatioImageView) findViewById(R.id.iv_cover);
        playerView = (PlayerView) findViewById(R.id.playerView);
        detailLayout = (RelativeLayout) findViewById(R.id.rl_detail);
        tempInputLayout = (RelativeLayout) findViewById(R.id.rl_temp_input);
        inputLayout = (LinearLayout) findViewById(R.id.ll_input);
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        inputCloseButton = (ImageButton) findViewById(R.id.ib_input_close);
        sendButton = (Button) findViewById(R.id.btn_send);
        inputEdit = (EditText) findViewById(R.id.et_input);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        loadMoreContainer = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        commentList = (WrapRecyclerView) findViewById(R.id.rv_comment);
        shareMaskView = findViewById(R.id.share_mask_view);
        // Inflated with no parent and added as the list's header row, so the first comment sits at
        // list position 1, which is why scrolling to comments targets position 1.
        headView = (VideoDetailHeadView) LayoutInflater.from(this).inflate(R.layout.view_video_detail_head, null);
        headView.setOnShareClickListener(this);
        headView.setOnInfoClickListener(this);
        commentList.addHeaderView(headView);
        commentList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Registers this activity as the keyboard toggle listener, which drives keyboardShown
        // through onKeyboardShown and onKeyboardClosed.
        AndroidBug5497Workaround.assistActivity(this, this);
        //设置自定义的播放器配置
        playerView.setPlayMode(this, PlayerView.MODE_DETAIL);
        // Height is width * 9 / 16 with integer division, e.g. a 1080 px wide screen gives 9720 /
        // 16 = 607 px, the fraction dropped.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GameVideoApp.getScreenWidth() * 9 / 16);
        videoContainer.setLayoutParams(params);
        HomeFrameHeader header = new HomeFrameHeader(this);
        // The 15 dp offset is converted to pixels for the current screen density before being
        // handed to the header.
        header.setHeadOffset(PhoneUtil.dipToPixel(15.0F, this));
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(this);
        // The footer is hidden and auto load more is on, so reaching the end of the list calls
        // onLoadMore with no visible control.
        loadMoreContainer.useDefaultFooter(View.GONE);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(this);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        tempInputLayout.setOnClickListener(this);
        inputCloseButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // May be null, in which case initData sets up nothing and no comments are requested.
        video = (Video) getIntent().getSerializableExtra("video_object");

        // Finishes a scroll that scrollToCommentPosition started with scrollToPosition: once the
        // target row is laid out, its distance from the top is found and scrolled away smoothly.
        loadMoreContainer.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                if (pendingScroll) {
                    pendingScroll = false;
                    // The target's index among the attached child views, e.g. target 1 with first
                    // visible 0 is child 1; the range check skips alignment when that row is not
                    // among the children.
                    int childIndex = targetPosition - firstPos;
                    if (childIndex >= 0 && childIndex < commentList.getChildCount()) {
                        int top = commentList.getChildAt(childIndex).getTop();
                        animateScrollBy(top);
                    }
                }
            }
        });

        // Only a logged-in user's head picture is loaded; otherwise the layout's own avatar stays.
        if (UserManager.getInstance().isLoggedIn()) {
            ImageLoader.getInstance().displayImage(this, UserManager.getInstance().getHeadPic(), R.drawable.ic_def_avatar_small, avatarView);
        }
        // These listeners live from initView until onDestroy. EVENT_VIDEO_DETAIL_LOADED is handled apart from
        // them, in onResume and onPause.
        EventManager.ins().registListener(EventCodes.EVENT_USER_INFO_CHANGED, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_HIDE_VIDEO_FRAGMENT, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_HIDE_REPLY_FRAGMENT, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_COMMENT_CHANGED, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_REPLY_TO_REPLY, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_SHOW_REPORT, eventListener);
    }

    @Override
    public void initData() {
        // Starts playback when a URL is present, reports a play, shows the header and builds the
        // list, then asks for the first page.
        if (video != null) {
            playUrl = video.getPlayUrl();
            // An empty play URL leaves the cover and the play button in place. EVENT_VIDEO_DETAIL_LOADED can
            // start playback later.
            if (!TextUtils.isEmpty(playUrl)) {
                startPlayback();
            }
            // Called once per initData; its response is ignored.
            addPlayCount();
            headView.showVideo(video, true);
            if (comments == null) {
                comments = new ArrayList<>();
            }
            // Layout params are set by hand because the view is inflated with no parent and would
            // otherwise carry none for the RecyclerView.
            View empty = LayoutInflater.from(this).inflate(R.layout.view_comment_empty, null);
            empty.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            commentList.setEmptyView(empty);
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            commentList.setLayoutManager(layoutManager);
            commentAdapter = new CommentAdapter(this, comments);
            commentAdapter.setOnItemClickListener(this);
            commentList.setAdapter(commentAdapter);
            //刷新获取评论
            API_Comment.ins().getCommentList(TAG, UserManager.getInstance().getUid(), String.valueOf(video.getVid()), 0, PAGE_SIZE, commentRefreshCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title and cover are set again on each resume from the current video field, which an
        // event may have replaced.
        if (playerView != null) {
            playerView.onResume();
            if (video != null) {
                playerView.setTitle(video.getTitle());
                playerView.setCoverImage(video.getHarPic());
            }
        }
        // EVENT_VIDEO_DETAIL_LOADED is registered only while the activity is resumed, so a video delivered by that
        // event is taken only in the foreground.
        EventManager.ins().registListener(EventCodes.EVENT_VIDEO_DETAIL_LOADED, eventListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept under the same key the intent uses, and read back in onRestoreInstanceState.
        if (video != null) {
            outState.putSerializable("video_object", video);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the field with the saved Video, which may be null if none was saved.
        video = (Video) savedInstanceState.getSerializable("video_object");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
        EventManager.ins().removeListener(EventCodes.EVENT_VIDEO_DETAIL_LOADED, eventListener);
        // Sent on every pause with no payload.
        EventManager.ins().sendEvent(EventCodes.EVENT_COLLECTION_CHANGED, 0, 0, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests issued under TAG, which covers comment loads, posts, replies and
        // the play count call.
        HttpUtils.ins().cancelTag(TAG);
        // Saves a watch record: now in milliseconds, the player position, the duration converted
        // from ms to seconds (95000 becomes 95) and the played fraction; this must run before
        // playerView.release below while the player still holds these values.
        if (video != null) {
            video.setTime(System.currentTimeMillis());
            video.setPosition(playerView.getPlayPosition());
            video.setDuration((playerView.getDuration()) / 1000);
            video.setFraction(playerView.getFraction());
            DaoFactory.getVideoDao().save(video);
        }


        if (playerView != null) {
            playerView.release();
        }
        // Sends the position read on back, or 0 when the screen closed some other way.
        EventManager.ins().sendEvent(EventCodes.EVENT_CONTINUE_PLAY, 0, 0, savedPosition);
        //清除保持屏幕常亮
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventManager.ins().removeListener(EventCodes.EVENT_USER_INFO_CHANGED, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_HIDE_VIDEO_FRAGMENT, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_HIDE_REPLY_FRAGMENT, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_COMMENT_CHANGED, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_REPLY_TO_REPLY, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_SHOW_REPORT, eventListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only an ACTION_DOWN outside the input bar is handled: the first such tap hides the
        // keyboard, a later one closes the input bar, and each is consumed so the view under it
        // never sees the tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !ViewUtil.isInsideView(ev, inputLayout)) {
            if (keyboardShown) {
                KeyboardUtil.hideKeyboard(inputEdit);
                return true;
            } else if (inputLayout.getVisibility() == View.VISIBLE) {
                resetInput();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount() == 0 ignores auto-repeat while the key is held; each step returns true
        // so one press undoes only one layer.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyboardShown) {
                KeyboardUtil.hideKeyboard(inputEdit);
                return true;
            } else if (inputLayout.getVisibility() == View.VISIBLE) {
                resetInput();
                return true;
            } else if (videoFragment != null && videoFragment.isVisible(this)) {
                hideVideoFragment();
                return true;
            } else if (replyFragment != null && replyFragment.isVisible(this)) {
                hideReplyFragment();
                return true;
            } else if (!ClickUtil.isFastDoubleClick()) {
                if (playerView != null) {
                    // This is read from the shared player before handleBack so it can be sent as
                    // EVENT_CONTINUE_PLAY in onDestroy.
                    savedPosition = (int) GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
                    playerView.handleBack();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The top back button hands off to the player, the play button opens the video in
        // WebLoadActivity, and tapping the input placeholder opens the input bar or, when logged
        // out, the login screen.
        switch (v.getId()) {
            case R.id.ib_h5_back:
                if (playerView != null) {
                    playerView.handleBack();
                }
                break;
            case R.id.ib_temp_play:
                if (video != null) {
                    WebLoadActivity.start(this, video);
                }
                break;
            case R.id.rl_temp_input:
                if (UserManager.getInstance().isLoggedIn()) {
                    inputLayout.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    KeyboardUtil.showKeyboard(inputEdit);
                } else {
                    LoginActivity.start(this);
                }
                break;
            case R.id.ib_input_close:
                KeyboardUtil.hideKeyboard(inputEdit);
                resetInput();
                break;
            case R.id.btn_send:
                if (!ClickUtil.isFastDoubleClick()) {
                    // The text is trimmed first, so input of only spaces counts as empty in
                    // sendComment; the double-click guard stops one tap sending twice.
                    sendComment(inputEdit.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //如果旋转了就全屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSwipeBackEnable(false);
            setFullScreen(true);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setSwipeBackEnable(true);
            setFullScreen(false);
        }
        if (playerView != null) {
            playerView.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh is allowed only when the comment list cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, commentList, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (headView != null && video != null) {
            headView.showVideo(video, false);
        }
        commentOffset = 0;
        API_Comment.ins().getCommentList(TAG, UserManager.getInstance().getUid(), String.valueOf(video.getVid()), commentOffset, PAGE_SIZE, commentRefreshCallback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Offset equals the current count, so with 20 comments loaded the next request starts at
        // 20.
        commentOffset = comments.size();
        API_Comment.ins().getCommentList(TAG, UserManager.getInstance().getUid(), String.valueOf(video.getVid()), commentOffset, PAGE_SIZE, commentLoadMoreCallback);
    }

    @Override
    public void onItemClick(View view, int position, long itemId) {
        // The click position is used as an index into comments directly.
        selectedComment = comments.get(position);
        if (selectedComment != null && !ClickUtil.isFastDoubleClick()) {
            showReplyFragment(selectedComment);
        }
    }

    @Override
    public void onKeyboardShown(int height) {
        keyboardShown = true;
    }

    @Override
    public void onKeyboardClosed() {
        keyboardShown = false;
    }

    @Override
    public void onShareClick() {
        if (video != null) {
            // Share text is title, "@", the Weibo prefix string and the video share URL; the
            // horizontal picture is passed for both image arguments.
            CustomShareBoard shareBoard =new CustomShareBoard(this, CustomShareBoard.ShareFrom.DETAIL);
            String shareContent = video.getTitle() + "@" + getString(R.string.share_prefix_sina) + ServerAddressManager.getVideoShareUrl(video.getVid());
            shareBoard.loadShareImages(video.getTitle(), video.getVdesc(),shareContent, video.getHarPic(),
                    video.getHarPic(), ServerAddressManager.getVideoShareUrl(video.getVid()));
            shareBoard.showBoard();
        }
    }

    @Override
    public void onCommentClick() {
        // Position 1 is the first comment after the header row.
        scrollToCommentPosition(1);
    }

    @Override
    public void onInfoClick(Video video) {
        if (!ClickUtil.isFastDoubleClick()) {
            showVideoFragment(video);
        }
    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            switch (what) {
                // start playing the delivered video if nothing plays yet
                case EventCodes.EVENT_VIDEO_DETAIL_LOADED:
                    // The field is replaced on every delivery, even when playback already runs, so
                    // onDestroy and sharing use the delivered object.
                    video = (Video) obj;
                    if (video != null && TextUtils.isEmpty(playUrl)) {
                        playUrl = video.getPlayUrl();
                        startPlayback();
                    }
                    break;
                // reload the user's avatar
                case EventCodes.EVENT_USER_INFO_CHANGED:
                    ImageLoader.getInstance().displayImage(VideoDetailActivity.this, UserManager.getInstance().getHeadPic(), R.drawable.ic_def_avatar_small, avatarView);
                    break;
                // reload the first comment page
                case EventCodes.EVENT_COMMENT_CHANGED:
                    // Refetches from offset 0 through commentRefreshCallback, which also handles
                    // the refreshAfterComment scroll.
                    API_Comment.ins().getCommentList(TAG, UserManager.getInstance().getUid(), String.valueOf(video.getVid()), 0, PAGE_SIZE, commentRefreshCallback);
                    break;
                case EventCodes.EVENT_HIDE_VIDEO_FRAGMENT:
                    hideVideoFragment();
                    break;
                case EventCodes.EVENT_HIDE_REPLY_FRAGMENT:
                    hideReplyFragment();
                    break;
                // open the input to reply to a reply entry
                case EventCodes.EVENT_REPLY_TO_REPLY:
                    // Changes the hint to name the target, then reuses the input placeholder's
                    // click path so the login check still applies.
                    replyTarget = (Comment.CommentReplyListEntity) obj;
                    inputEdit.setHint(getString(R.string.video_reply_input_hint, replyTarget.getNickname()));
                    tempInputLayout.performClick();
                    break;
                // show the report popup
                case EventCodes.EVENT_SHOW_REPORT:
                    if (video != null) {
                        // The popup gets the user id and video id and is centered on the window's
                        // decor view.
                        ReportPopup popup = new ReportPopup(VideoDetailActivity.this, UserManager.getInstance().getUid(), String.valueOf(video.getVid()));
                        popup.showAtCenter(getWindow().getDecorView());
                    }
                    break;
            }
        }
    };

    JsonResponseCallback commentRefreshCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int status, String resultMsg, int tag, boolean isCache) {
            // Called before the status check, so the pull header closes on failure too.
            refreshLayout.refreshComplete();
            if (status == 200 && response != null) {
                if (comments != null) {
                    // The list is cleared only on success; a failed refresh leaves the old
                    // comments on screen.
                    comments.clear();
                }
                JSONArray jsonArray = response.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is turned back into a string and parsed by Gson into
                        // a Comment.
                        Comment comment = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), Comment.class);
                        comments.add(comment);
                    }
                }
                commentAdapter.notifyDataSetChanged();
                // The second footer argument is true only for a full page of 20 and the first only
                // for zero comments, e.g. 7 comments gives (false, false).
                if (comments.size() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else if (comments.size() == 0) {
                    loadMoreContainer.loadMoreFinish(true, false);
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }
                // Consumed once, so only the refresh following a new comment scrolls to it.
                if (refreshAfterComment) {
                    refreshAfterComment = false;
                    scrollToCommentPosition(1);
                }
            }
            return false;
        }
    };

    JsonResponseCallback commentLoadMoreCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int status, String resultMsg, int tag, boolean isCache) {
            // Appends a page instead of replacing the list, and also closes any pull header.
            refreshLayout.refreshComplete();
            if (status == 200 && response != null) {
                JSONArray jsonArray = response.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Comment comment = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), Comment.class);
                        comments.add(comment);
                    }
                    // Decided by this page's length, not the total, e.g. 20 received means more
                    // may follow and 7 means the end.
                    if (jsonArray.length() == PAGE_SIZE) {
                        loadMoreContainer.loadMoreFinish(false, true);
                    } else {
                        loadMoreContainer.loadMoreFinish(false, false);
                    }
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }
                // Also runs when the page was empty, so the list redraws with the footer state
                // just set.
                commentAdapter.notifyDataSetChanged();
            } else {
                // The page is still wanted, so the next scroll to the end asks for it again.
                loadMoreContainer.loadMoreFinish(false, true);
            }
            return false;
        }
    };

    /**
     * Full screen hides the detail area and input, closes the keyboard and input bar, and lets the
     * video fill its parent; leaving it restores both and the 16:9 height used in initView.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            detailLayout.setVisibility(View.GONE);
            tempInputLayout.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(inputEdit);
            resetInput();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoContainer.setLayoutParams(params);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
            tempInputLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GameVideoApp.getScreenWidth() * 9 / 16);
            videoContainer.setLayoutParams(params);
        }
    }

    /**
     * Hides the back, play and cover views that stand in for the player, then starts playUrl from
     * video.getPosition(), the field onDestroy saves, so a Video carrying a stored position
     * resumes there.
     */
    private void startPlayback() {
        backButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        playerView.setTitle(video.getTitle());
        playerView.setCoverImage(video.getHarPic());
        playerView.playAt(playUrl, video.getPosition());
        DLOG.d("video_url=" + playUrl);
    }

    /**
     * The input placeholder is hidden while the info panel is open; the fragment is created once
     * and later reshown, and added again only if no longer attached. commitAllowingStateLoss lets
     * the commit go through after state was saved instead of throwing.
     */
    private void showVideoFragment(Video video) {
        tempInputLayout.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        if (videoFragment == null) {
            videoFragment = VideoDetailFragment.newInstance(video);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
            ft.add(R.id.fl_content, videoFragment);
            ft.commitAllowingStateLoss();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
            if (!videoFragment.isAdded()) {
                ft.add(R.id.fl_content, videoFragment);
            }
            ft.show(videoFragment).commitAllowingStateLoss();
        }
    }

    /**
     * The input placeholder is shown again in every case; the container is hidden 200 ms later, so
     * the slide-out animation plays inside a visible container.
     */
    private void hideVideoFragment() {
        tempInputLayout.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (videoFragment != null && videoFragment.isVisible(this)) {
            ft.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
            ft.hide(videoFragment).commitAllowingStateLoss();
            new WeakHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentContainer.setVisibility(View.GONE);
                }
            }, 200);
        }
    }

    /**
     * Sets replyMode so sendComment replies; an existing fragment is shown again with the newly
     * tapped comment.
     */
    private void showReplyFragment(Comment comment) {
        replyMode = true;
        contentContainer.setVisibility(View.VISIBLE);
        if (replyFragment == null) {
            replyFragment = VideoReplyFragment.newInstance(comment);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
            ft.add(R.id.fl_content, replyFragment);
            ft.commitAllowingStateLoss();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
            if (!replyFragment.isAdded()) {
                ft.add(R.id.fl_content, replyFragment);
            }
            replyFragment.setComment(comment);
            ft.show(replyFragment).commitAllowingStateLoss();
        }
    }

    /**
     * replyMode is cleared even when the panel was not visible.
     */
    private void hideReplyFragment() {
        replyMode = false;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (replyFragment != null && replyFragment.isVisible(this)) {
            ft.setCustomAnimations(R.anim.bottom_to_current, R.anim.current_to_bottom);
            ft.hide(replyFragment).commitAllowingStateLoss();
            new WeakHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentContainer.setVisibility(View.GONE);
                }
            }, 200);
        }
    }

    /**
     * Closes the input bar, empties it, restores the comment hint and drops replyTarget, so the
     * next send is a comment or a reply to selectedComment.
     */
    private void resetInput() {
        inputLayout.setVisibility(View.GONE);
        inputEdit.setText("");
        inputEdit.setHint(getString(R.string.video_comment_input_hint));
        replyTarget = null;
    }


    /**
     * Empty text only shows a toast chosen by mode; otherwise the text goes to replyTarget, to
     * selectedComment or as a new comment.
     */
    private void sendComment(String content) {
        if (TextUtils.isEmpty(content)) {
            if (!replyMode) {
                ToastUtil.showToast(getString(R.string.video_comment_empty));
            } else {
                ToastUtil.showToast(getString(R.string.video_reply_empty));
            }
            return;
        }
        KeyboardUtil.hideKeyboard(inputEdit);
        if (replyMode) {
            showLoadingDialog();
            if (replyTarget != null) {
                // The target's uid and comment id are read before resetInput, because resetInput
                // sets replyTarget to null.
                String replyUid = replyTarget.getUid();
                String commentId = String.valueOf(replyTarget.getCommentId());
                resetInput();
                API_Comment.ins().commentReply(TAG, UserManager.getInstance().getUid(), replyUid, commentId, content, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject response, int status, String resultMsg, int tag, boolean isCache) {
                        hideLoadingDialog();
                        if (status == 200) {
                            // EVENT_REPLY_SENT is sent only on status 200; on failure only the loading dialog
                            // closes.
                            EventManager.ins().sendEvent(EventCodes.EVENT_REPLY_SENT, 0, 0, null);
                        }
                        return false;
                    }
                });
            } else {
                resetInput();
                // Replies to the tapped row's comment; the loading dialog shown above closes in
                // the callback.
                API_Comment.ins().commentReply(TAG, UserManager.getInstance().getUid(), selectedComment.getUid(), String.valueOf(selectedComment.getCommentId()),
                        content, new JsonResponseCallback() {
                            @Override
                            public boolean onJsonResponse(JSONObject response, int status, String resultMsg, int tag, boolean isCache) {
                                hideLoadingDialog();
                                if (status == 200) {
                                    EventManager.ins().sendEvent(EventCodes.EVENT_REPLY_SENT, 0, 0, null);
                                }
                                return false;
                            }
                        });
            }
        } else {
            resetInput();
            showLoadingDialog();
            // resetInput and the loading dialog come before the request, so the bar closes at once
            // and the dialog stays until the callback runs.
            API_Comment.ins().addComment(TAG, UserManager.getInstance().getUid(), String.valueOf(video.getVid()), content, new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject response, int status, String resultMsg, int tag, boolean isCache) {
                    hideLoadingDialog();
                    if (status == 200) {
                        // The flag must be set before sending EVENT_COMMENT_CHANGED so the refresh it triggers
                        // scrolls to the new comment.
                        refreshAfterComment = true;
                        EventManager.ins().sendEvent(EventCodes.EVENT_COMMENT_CHANGED, 0, 0, null);
                        // The stored comment count goes up by one and is shown, formatted by
                        // StringUtil.
                        video.setCommentNum(video.getCommentNum() + 1);
                        if (headView != null) {
                            // The count is raised here rather than refetched, e.g. 99 becomes 100
                            // and is shown through StringUtil.formatNumber.
                            headView.getCommentView().setText(StringUtil.formatNumber(VideoDetailActivity.this, video.getCommentNum()));
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Reports one play of the current video; the callback does nothing with the response.
     */
    private void addPlayCount() {
        if (video != null) {
            API_Video.ins().addVideoPlayCount(TAG, video.getVid(), new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject response, int status, String resultMsg, int tag, boolean isCache) {
                    return false;
                }
            });
        }
    }

    /**
     * Distance already scrolled by the running animation, so each update scrolls only the
     * difference; reset to 0 when it ends.
     */
    int scrollOffset = 0;

    private void animateScrollBy(int dy) {
        // A downward distance stops 30 dp short of the top, e.g. 500 px at 3x density animates to
        // 500 - 90 = 410 px; upward distances are used unchanged. With one value, ofInt animates
        // from 0 to it.
        int start = dy > 0 ? dy - PhoneUtil.dipToPixel(30.0F, this) : dy;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newOffset = (Integer) animation.getAnimatedValue();
                // Scrolls by the change since the last frame, e.g. values 0, 100, 250 scroll 100
                // then 150.
                commentList.scrollBy(0, newOffset - scrollOffset);
                scrollOffset = newOffset;
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scrollOffset = 0;
            }
        });
    }

    /**
     * Three cases: a row at or above the first visible one is jumped to directly; a visible row is
     * scrolled up by its child's top, e.g. position 1 with rows 0 to 3 visible uses child 1; a row
     * below the visible range is jumped to and pendingScroll lets onScrolled align it afterwards.
     */
    private void scrollToCommentPosition(int position) {
        targetPosition = position;
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        System.out.println(firstVisible + "  " + lastVisible);
        if (position <= firstVisible) {
            commentList.scrollToPosition(position);
        } else if (position <= lastVisible) {
            int top = commentList.getChildAt(position - firstVisible).getTop();
            animateScrollBy(top);
        } else {
            commentList.scrollToPosition(position);
            pendingScroll = true;
        }
    }
}
