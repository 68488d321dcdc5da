/*
 * Shows a vertical list that starts with the video passed in through the intent, plays it, and
 * appends related videos fetched from the server after it. While the list scrolls or the user
 * touches it, the first row whose video view is more than two thirds visible becomes the focused
 * row: its dim mask fades out and the previous row's mask fades back in. When scrolling stops,
 * playback moves to that row. The mask fields and currentVideoView track the focus, and the global
 * GSYVideoManager play position tells which row is playing. Timers on one WeakHandler re-show an
 * info overlay and dim the title bar three seconds after the last interaction. Volume,
 * continue-play and network events arrive through EventManager, and on exit the first video's
 * position is broadcast as a continue-play event.
 */
package com.aldano.gamevideo.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.receiver.VolumeObserver;
import com.aldano.gamevideo.server.api.API_Video;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.VideoListAdapter2;
import com.aldano.gamevideo.ui.widget.video.ListVideoView;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.log.DLOG;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.WeakHandler;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.NetUtils;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.SystemBarHelper;
import com.aldano.library.widget.SimpleAnimationListener;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoRelateActivity extends BaseActivity implements VideoListAdapter2.VideoPlayListener, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Also used as the request tag, so onDestroy can cancel the related-video request with
     * cancelTag.
     */
    private static final String TAG = "VideoRelateActivity";
    private static final int PAGE_SIZE = 20;
    private static final int MAX_LIMIT = 100;
    private RelativeLayout rlTitle;
    private RelativeLayout rlTemp;
    private ImageButton ibBack;
    private ImageButton ibVolume;
    private ImageView tempAnim;
    private WrapRecyclerView rvVideo;
    private LinearLayout llState;
    private TextView tvState;
    private VideoListAdapter2 adapter;
    private List<Video> videos;
    private LinearLayoutManager layoutManager;
    /**
     * Offset sent with the single related-video request; nothing in this class advances it, so
     * only the first PAGE_SIZE items are requested.
     */
    private int pageStart = 0;
    /**
     * Set on every onScrolled call and read by showMaskOnScroll and playVisibleItem. visibleCount
     * is last minus first, so with rows 2 to 4 on screen it is 2, and those loops check rows 2 and
     * 3.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    private int visibleCount;
    private int videoHeight;
    private int minVisibleHeight;
    /**
     * targetPosition and needAlign carry a pending alignment from scrollToItem to the next
     * onScrolled call, which clears the flag before using it.
     */
    private int targetPosition;
    private boolean needAlign;
    /**
     * True between onFullscreenEntered and onFullscreenQuit; while it is set, scroll and touch
     * handling leave the masks and playback alone.
     */
    private boolean isFullscreen;
    private Video video;
    /**
     * lastMask and lastInfoMask belong to the row that has focus, so the next focus change can
     * fade its mask back in. currentMask and currentInfoMask hold the row just examined or chosen.
     */
    private View lastMask;
    private View lastInfoMask;
    private View currentMask;
    private View currentInfoMask;
    private ListVideoView currentVideoView;
    private VolumeObserver volumeObserver;
    private AudioManager audioManager;
    /**
     * volume mirrors the music stream level and is refreshed only by the volume-change event.
     * lastVolume keeps the latest nonzero level so that unmuting can restore it.
     */
    private int volume;
    private int lastVolume;
    /**
     * One handler for the delayed first start, the autoplay start and both three-second timers, so
     * removeCallbacks on one runnable cancels only that runnable's pending run.
     */
    private WeakHandler weakHandler = new WeakHandler();

    /**
     * Playback position recorded by onBackPressed and sent from onDestroy; it stays 0 when the
     * screen is closed any other way.
     */
    private int backPosition = 0;
    /**
     * Last dy seen by onScrolled: zero or positive means content moved toward later rows, negative
     * toward earlier ones. The idle handler reads it after the scroll has stopped.
     */
    private int scrollDy = 0;


    /**
     * Registered for three event codes in initView and removed in onDestroy; obj carries the new
     * volume or a seek position as a boxed int.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            switch (what) {
                // 音量变化
                case EventCodes.EVENT_VOLUME_CHANGED:
                    // Caching the level here keeps the mute toggle in onClick in step with volume
                    // changes the observer reports.
                    volume = (int) obj;
                    if (volume > 0) {
                        lastVolume = volume;
                        ibVolume.setImageResource(R.drawable.ic_volume_open);
                    } else {
                        ibVolume.setImageResource(R.drawable.ic_volume_close);
                    }
                    break;
                // 从指定位置继续播放
                case EventCodes.EVENT_CONTINUE_PLAY:
                    // The delayed start runs on a fresh WeakHandler, and the null check covers a
                    // screen where no row has started playing yet.
                    final int seekPosition = (int) obj;
                    WeakHandler handler = new WeakHandler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentVideoView != null) {
                                currentVideoView.setSeekOnStart(seekPosition);
                                currentVideoView.startPlayLogic();
                            }
                        }
                    }, 200);
                    break;
                // 网络切换
                case EventCodes.EVENT_NETWORK_CHANGED:
                    if (NetUtils.isMobile(VideoRelateActivity.this)) {
                        ToastUtil.showToast(getString(R.string.video_net_warn));
                    }
                    break;
            }
        }
    };
    /**
     * Parses each element of the list array into a Video with Gson and appends it. Any errorNo
     * other than 200, or a null body, shows the failure text and leaves only the first video in
     * the list.
     */
    JsonResponseCallback relateCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject dataJson, int errorNo, String errorMsg, int extra, boolean isCache) {
            if (errorNo == 200 && dataJson != null) {
                JSONArray arr = dataJson.optJSONArray("list");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        Video video = new Gson().fromJson(arr.optJSONObject(i).toString(), Video.class);
                        videos.add(video);
                    }
                }
                // Item 0 is the video passed in, and fetched items are appended after it, so they
                // are inserted from position 1 on. An empty list still hides the loading state.
                if (videos.size() > 1)
                    adapter.notifyItemRangeInserted(1, videos.size() - 1);
                llState.setVisibility(View.GONE);
                //除去transitionName 否则回退时可能动画错位
                ViewCompat.setTransitionName(rlTemp, "");
            } else {
                llState.setVisibility(View.VISIBLE);
                tvState.setText("加载失败");
            }
            return false;
        }
    };


    /**
     * 跳转页面
     */
    public static void start(Context context, Video video) {
        // The extra key must match the one initView reads back with getSerializableExtra.
        Intent intent = new Intent(context, VideoRelateActivity.class);
        intent.putExtra("video_object", video);
        context.startActivity(intent);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
    }

    @Override
    protected void setStatusBar() {
        // Below KitKat the status bar is left unchanged; devices that match neither vendor check
        // and run below API 23 are also left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (SystemBarHelper.isMIUI6Later() || SystemBarHelper.isFlyme4Later() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SystemBarHelper.setStatusBarDarkMode(this, false);
            SystemBarHelper.tintStatusBar(this, ContextCompat.getColor(this, R.color.status_bar_dark), 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_relate;
    }

    @Override
    public void initView() {
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        rlTemp = (RelativeLayout) findViewById(R.id.rl_temp);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibVolume = (ImageButton) findViewById(R.id.ib_volume);
        rvVideo = (WrapRecyclerView) findViewById(R.id.rv_video);
        llState = (LinearLayout) findViewById(R.id.ll_state);
        tvState = (TextView) findViewById(R.id.tv_state);
        tempAnim = (ImageView) findViewById(R.id.temp_anim);
        registerVolumeObserver();
        ibBack.setOnClickListener(this);
        ibVolume.setOnClickListener(this);
        // The video width is the screen width minus 20 dip, scaled by 211/325. With a 1080 px
        // screen and 20 dip at 60 px, (1080 - 60) * 211 / 325 gives 662 in integer math.
        videoHeight = (GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(20, this)) * 211 / 325;
        // A row counts as the focus only when more than this is visible: 662 * 2 / 3 = 441 px in
        // the example above.
        minVisibleHeight = videoHeight * 2 / 3;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume > 0) {
            lastVolume = volume;
            ibVolume.setImageResource(R.drawable.ic_volume_open);
        } else {
            ibVolume.setImageResource(R.drawable.ic_volume_close);
        }
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvVideo.setLayoutManager(layoutManager);
        // Read before initData, which adds this object as row 0 and sends its vid with the
        // related-video request.
        video = (Video) getIntent().getSerializableExtra("video_object");
        rvVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // 新状态下不滚动
                    case RecyclerView.SCROLL_STATE_IDLE:
                        DLOG.d("停止滑动");
                        // At idle, if the list is at its bottom and something is playing, only the
                        // last row keeps its masks refreshed after a downward move, and no new row
                        // is started. Otherwise autoplay runs, except when the last row plays and
                        // scrollDy is zero or positive.
                        if (!isFullscreen) {
                            if (!rvVideo.canScrollVertically(1) && GSYVideoManager.instance().getPlayPosition() >= 0) {
                                if (GSYVideoManager.instance().getPlayPosition() == videos.size() - 1 && scrollDy >= 0) {
                                    showMasks(currentInfoMask, currentMask);
                                }
                            } else {
                                if (GSYVideoManager.instance().getPlayPosition() != videos.size() - 1 || scrollDy < 0) {
                                    playVisibleItem();
                                }
                            }
                            break;
                        }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDy = dy;
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();  //获得当前的第一屏的item的position
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();//获得当前最后一屏item的position
                visibleCount = lastVisibleItem - firstVisibleItem;//获取当前屏数
                // Positions are still tracked in fullscreen so they are current when fullscreen
                // ends.
                if (isFullscreen) {
                    return;
                }
                // Focus is recomputed while the list can still scroll down or nothing plays, but
                // not when the last row plays and content moved toward the end. This keeps the
                // last row focused at the bottom of the list.
                if (rvVideo.canScrollVertically(1) || GSYVideoManager.instance().getPlayPosition() < 0) {
                    if (GSYVideoManager.instance().getPlayPosition() != videos.size() - 1 || dy < 0) {
                        showMaskOnScroll();
                    }
                }
                /*
                  跳转到目标位置后再平滑对齐到顶部
                 */
                if (needAlign) {
                    needAlign = false;
                    // scrollToPosition left the target at the bottom edge. Its child index is its
                    // position minus the first visible one: target 6 with first 4 gives child 2,
                    // whose top is the distance to scroll. The range check skips targets that were
                    // not laid out.
                    int childIndex = targetPosition - firstVisibleItem;
                    if (childIndex >= 0 && childIndex < rvVideo.getChildCount()) {
                        int top = rvVideo.getChildAt(childIndex).getTop();
                        animateScrollTo(top);
                    }
                }
            }
        });
        //注册观察者
        EventManager.ins().registListener(EventCodes.EVENT_VOLUME_CHANGED, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_CONTINUE_PLAY, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_NETWORK_CHANGED, eventListener);
    }

    @Override
    public void initData() {
        if (videos == null) {
            videos = new ArrayList<>();
        }
        // Row 0 is always the video passed in; the callback counts inserted rows from 1 because of
        // this.
        videos.add(video);
        llState.setVisibility(View.VISIBLE);
        tvState.setText(getString(R.string.def_data_loading));
        adapter = new VideoListAdapter2(this, videos);
        adapter.setOnItemClickListener(this);
        adapter.setListener(this);
        rvVideo.setAdapter(adapter);
        // The one-second delay gives the adapter time to lay out row 0. If its view is still
        // missing, this runnable does nothing, and the masks stay unset until a scroll or a click
        // sets them.
        weakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layoutManager.findViewByPosition(0) != null) {
                    final ListVideoView videoView = (ListVideoView) layoutManager.findViewByPosition(0).findViewById(R.id.video_view);
                    final RelativeLayout layout = (RelativeLayout) layoutManager.findViewByPosition(0).findViewById(R.id.rl_cover);
                    currentMask = layoutManager.findViewByPosition(0).findViewById(R.id.mask_view);
                    currentInfoMask = layoutManager.findViewByPosition(0).findViewById(R.id.info_mask_view);
                    // Row 0 starts as the focused row, so the next focus change fades this mask
                    // back in.
                    lastMask = currentMask;
                    lastInfoMask = currentInfoMask;
                    showMasks(currentInfoMask, currentMask);
                    showTitleBar();
                    // A saved position above zero makes playback resume there instead of starting
                    // at the beginning.
                    if (video != null && video.getPosition() > 0) {
                        videoView.setSeekOnStart(video.getPosition());
                    }
                    // Hiding the cover layer uncovers the player before playback starts.
                    layout.setVisibility(View.GONE);
                    videoView.startPlayLogic();
                    currentVideoView = videoView;
                }
            }
        }, 1000);
        //移动网络下给出提示
        if (NetUtils.isMobile(this)) {
            ToastUtil.showToast(getString(R.string.video_net_warn));
        }
        // The response is handled by relateCallback on the list created above; pageStart is 0
        // here.
        API_Video.ins().getRelateVideo(TAG, video.getVid(), UserManager.getInstance().getUid(), pageStart, PAGE_SIZE, relateCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read before releaseAllVideos so that the value reflects which row was playing at exit.
        int playPosition = GSYVideoManager.instance().getPlayPosition();
        GSYVideoPlayer.releaseAllVideos();
        unregisterVolumeObserver();
        // This screen's own continue-play listener is removed before the event is sent, so only
        // other listeners receive backPosition.
        EventManager.ins().removeListener(EventCodes.EVENT_CONTINUE_PLAY, eventListener);
        if (playPosition == 0) {
            //重置过渡页播放时间
            EventManager.ins().sendEvent(EventCodes.EVENT_CONTINUE_PLAY, 0, 0, backPosition);
        }
        EventManager.ins().removeListener(EventCodes.EVENT_VOLUME_CHANGED, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_NETWORK_CHANGED, eventListener);
        HttpUtils.ins().cancelTag(TAG);
    }

    @Override
    public void onBackPressed() {
        // backFromWindowFull returns true when it leaves fullscreen playback; the page then stays
        // open.
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        //返回过渡页的播放位置
        backPosition = (int) GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so that share flows can receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are only observed here and always passed on to super. ACTION_DOWN refreshes the
        // masks and the title bar before any child sees the touch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isFullscreen)
                    onUserTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                this.onBackPressed();
                break;
            case R.id.ib_volume:
                // The direction comes from the cached volume field, not a fresh read. Flags 0
                // change the level without showing the system volume UI.
                if (volume > 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    ibVolume.setImageResource(R.drawable.ic_volume_close);
                } else {
                    // lastVolume is still 0 only if no nonzero level has been seen since the
                    // screen started, so 5 is used.
                    if (lastVolume == 0) {
                        lastVolume = 5;
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
                    ibVolume.setImageResource(R.drawable.ic_volume_open);
                }
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position, long id) {
        // The current playback position is written into the listed Video object so the detail
        // screen can continue from it. The clicked row's video view is the shared element named
        // share.
        Video video = videos.get(position);
        if (video != null) {
            currentVideoView = (ListVideoView) v.findViewById(R.id.video_view);
            Intent intent = new Intent(this, VideoDetailActivity.class);
            video.setPosition(currentVideoView.getCurrentPositionWhenPlaying());
            intent.putExtra("video_object", video);
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, currentVideoView, "share").toBundle());
        }
    }

    @Override
    public void onPlayClicked(int position, View mask, View infoMask) {
        // The first row and the last two rows are handled in place by swapping masks. Every other
        // position is scrolled to the top, and playback then comes from the scroll path.
        if (position == 0 || position == videos.size() - 1 || position == videos.size() - 2) {
            // Only a player at a row other than 0 is released here; a player at row 0 is left
            // running.
            if (GSYVideoManager.instance().getPlayPosition() > 0) {
                GSYVideoPlayer.releaseAllVideos();
            }
            currentMask = mask;
            currentInfoMask = infoMask;
            //非第一个时恢复前一个视频的蒙层
            if (position > 0) {
                fadeIn(lastMask);
                fadeOut(lastInfoMask);
            }
            fadeOut(currentMask);
            showMasks(infoMask, currentMask);
            showTitleBar();
            lastMask = currentMask;
            lastInfoMask = infoMask;
        } else {
            scrollToItem(position);
        }
    }

    @Override
    public void onPlayCompleted(int position) {
        // Auto-advance stops at the last row.
        if (position < videos.size() - 1)
            scrollToItem(position + 1);
    }

    @Override
    public void onFullscreenEntered() {
        // Swipe-back is disabled and the status bar goes transparent while the player fills the
        // screen; the flag stops the scroll and touch logic.
        setSwipeBackEnable(false);
        isFullscreen = true;
        applyStatusBar(true);
    }

    @Override
    public void onFullscreenQuit() {
        setSwipeBackEnable(true);
        isFullscreen = false;
        applyStatusBar(false);
    }

    /**
     * 设置监听音量
     */
    private void registerVolumeObserver() {
        // Watches all of Settings.System, descendants included, through the application context;
        // the Handler is created on the thread calling initView. onDestroy unregisters the same
        // instance.
        volumeObserver = new VolumeObserver(this, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }

    private void unregisterVolumeObserver() {
        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }

    /**
     * isRotated true means fullscreen and a transparent bar, false restores the dark tint. Both
     * branches tint on any device from KitKat up, but only vendor or API 23+ devices also get
     * setStatusBarDarkMode.
     */
    private void applyStatusBar(boolean isRotated) {
        if (isRotated) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }
            if (SystemBarHelper.isMIUI6Later() || SystemBarHelper.isFlyme4Later() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemBarHelper.setStatusBarDarkMode(this, false);
                SystemBarHelper.tintStatusBar(this, ContextCompat.getColor(this, R.color.transparent), 0);
            } else {
                SystemBarHelper.tintStatusBar(this, ContextCompat.getColor(this, R.color.transparent), 0);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }
            if (SystemBarHelper.isMIUI6Later() || SystemBarHelper.isFlyme4Later() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemBarHelper.setStatusBarDarkMode(this, false);
                SystemBarHelper.tintStatusBar(this, ContextCompat.getColor(this, R.color.status_bar_dark), 0);
            } else {
                SystemBarHelper.tintStatusBar(this, ContextCompat.getColor(this, R.color.status_bar_dark), 0);
            }
        }
    }

    /**
     * With rows 2 to 4 visible: target 1 jumps so row 1 sits at the top, target 3 animates by
     * child 1's top, and target 6 jumps until it is visible, then aligns it on the next onScrolled
     * call.
     */
    private void scrollToItem(int position) {
        targetPosition = position;
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        System.out.println(firstPosition + "  " + lastPosition);
        if (position <= firstPosition) {
            rvVideo.scrollToPosition(position);
        } else if (position <= lastPosition) {
            animateScrollTo(rvVideo.getChildAt(position - firstPosition).getTop());
        } else {
            rvVideo.scrollToPosition(position);
            needAlign = true;
        }
    }

    public void showMaskOnScroll() {
        DLOG.d("autoMask");
        // Scans visible rows in order and stops at the first whose video view shows more than
        // minVisibleHeight. Each examined row overwrites currentMask and currentInfoMask, even a
        // row that is skipped.
        for (int i = 0; i < visibleCount; i++) {
            final ListVideoView videoView = (ListVideoView) layoutManager.findViewByPosition(firstVisibleItem + i).findViewById(R.id.video_view);
            currentMask = layoutManager.findViewByPosition(firstVisibleItem + i).findViewById(R.id.mask_view);
            currentInfoMask = layoutManager.findViewByPosition(firstVisibleItem + i).findViewById(R.id.info_mask_view);
            Rect bounds = new Rect();
            videoView.getLocalVisibleRect(bounds);
            int visibleHeight;
            // getLocalVisibleRect gives the visible part in the view's own coordinates. For a 662
            // px view with its top 300 px scrolled off, the bounds run from 300 to 662, so 362 px
            // is visible, which is not above 441, and the row is skipped.
            if (bounds.bottom < 0 || bounds.top < 0) {
                visibleHeight = 0;
            } else {
                visibleHeight = bounds.bottom - bounds.top;
            }
            if (visibleHeight <= minVisibleHeight) {
                continue;
            } else {
                // A new row gains focus: the old row's mask fades back in and its info overlay
                // fades out, the new row's mask fades out, and the new masks become the focus.
                if (lastMask != currentMask) {
                    DLOG.d("onPause");
                    //如果视频播放但是正在显示蒙层时暂停
                    //在背景色过渡时不进行暂停
                    if (GSYVideoManager.instance().getPlayPosition() >= 0 && currentVideoView != videoView) {
                        GSYVideoManager.onPause();
                    }
                    fadeIn(lastMask);
                    fadeOut(lastInfoMask);
                    fadeOut(currentMask);
                    showMasks(currentInfoMask, currentMask);
                    showTitleBar();
                    lastMask = currentMask;
                    lastInfoMask = currentInfoMask;
                } else {
                    // Same row as before: only the info overlay timer is restarted.
                    showMasks(currentInfoMask, currentMask);
                }
                break;
            }
        }
    }

    public void playVisibleItem() {
        DLOG.d("autoPlay");
        for (int i = 0; i < visibleCount; i++) {
            // Uses the same visibility test as showMaskOnScroll; the first qualifying row is
            // started unless it is already the playing row.
            final ListVideoView videoView = (ListVideoView) layoutManager.findViewByPosition(firstVisibleItem + i).findViewById(R.id.video_view);
            final RelativeLayout relativeLayout = (RelativeLayout) layoutManager.findViewByPosition(firstVisibleItem + i).findViewById(R.id.rl_cover);
            Rect bounds = new Rect();
            videoView.getLocalVisibleRect(bounds);
            int visibleHeight;
            if (bounds.bottom < 0 || bounds.top < 0) {
                visibleHeight = 0;
            } else {
                visibleHeight = bounds.bottom - bounds.top;
            }
            if (visibleHeight <= minVisibleHeight) {
                continue;
            } else {
                if (GSYVideoManager.instance().getPlayPosition() != firstVisibleItem + i) {
                    DLOG.d("releaseAllVideos");
                    // Release happens only when some row is playing; the start is posted 100 ms
                    // later, after this release.
                    if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                        GSYVideoPlayer.releaseAllVideos();
                    }
                    weakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relativeLayout.setVisibility(View.GONE);
                            videoView.startPlayLogic();
                            currentVideoView = videoView;
                        }
                    }, 100);
                }
                break;
            }
        }
    }

    /**
     * 用户点击事件
     */
    private void onUserTouch() {
        // When the last row is playing, focus is not recomputed, so the last row stays focused;
        // only its overlay timer is restarted.
        if (GSYVideoManager.instance().getPlayPosition() != videos.size() - 1) {
            showMaskOnScroll();
        } else {
            showMasks(currentInfoMask, currentMask);
        }
        showTitleBar();
    }

    private void fadeIn(View v) {
        // Skips null views and views already at full alpha. The animation always starts at 0, so a
        // half-faded view jumps to transparent first.
        if (v == null || v.getAlpha() == 1)
            return;
        Animator fade_in = ObjectAnimator.ofFloat(v, "alpha", 0, 1);
        fade_in.setDuration(500);
        fade_in.start();
    }

    private void fadeOut(View v) {
        // Mirror of fadeIn: it skips views already at 0, and the animation always starts from 1.
        if (v == null || v.getAlpha() == 0)
            return;
        Animator fade_out = ObjectAnimator.ofFloat(v, "alpha", 1, 0);
        fade_out.setDuration(500);
        fade_out.start();
    }

    /**
     * 显示蒙层
     *
     * @param infoMask 信息蒙层
     * @param mask     按钮蒙层
     */
    private void showMasks(View infoMask, View mask) {
        // The most recent pair is stored so the delayed runnable acts on the row that has focus
        // when it fires, not on the row that armed it.
        this.pendingInfoMask = infoMask;
        this.pendingMask = mask;
        // A fully shown info overlay is hidden during interaction; a partly faded one is left as
        // it is.
        if (infoMask.getAlpha() == 1) {
            infoMask.clearAnimation();
            fadeOut(infoMask);
        }
        weakHandler.removeCallbacks(showInfoMaskRunnable);
        // Each call restarts the three-second countdown, so the overlay only returns after three
        // seconds without touches, scrolls or focus changes.
        weakHandler.postDelayed(showInfoMaskRunnable, 3000);
    }

    Runnable showInfoMaskRunnable = new Runnable() {
        @Override
        public void run() {
            // The overlay returns only if the row's dim mask is fully transparent, meaning that
            // row still has focus, and the overlay itself is fully hidden.
            if (VideoRelateActivity.this.pendingMask.getAlpha() == 0 && pendingInfoMask.getAlpha() == 0) {
                pendingInfoMask.clearAnimation();
                fadeIn(pendingInfoMask);
            }
        }
    };
    View pendingInfoMask;
    View pendingMask;

    private void showTitleBar() {
        // The exact 0.5 comparison matches only a title that finished dimming; a title still
        // mid-animation is not touched.
        if (rlTitle.getAlpha() == 0.5f) {
            rlTitle.clearAnimation();
            ObjectAnimator animation = ObjectAnimator.ofFloat(rlTitle, "alpha", 0.5f, 1);
            animation.setDuration(500);
            animation.start();
        }
        weakHandler.removeCallbacks(dimTitleRunnable);
        weakHandler.postDelayed(dimTitleRunnable, 3000);
    }

    Runnable dimTitleRunnable = new Runnable() {
        @Override
        public void run() {
            // Dims only a fully opaque title, so a title already dimmed or still fading is left
            // alone.
            if (rlTitle.getAlpha() == 1) {
                rlTitle.clearAnimation();
                Animator animation = ObjectAnimator.ofFloat(rlTitle, "alpha", 1f, 0.5f);
                animation.setDuration(500);
                animation.start();
            }
        }
    };
    /**
     * Running total of pixels already scrolled by animateScrollTo; it is one field shared by every
     * such animation and reset to 0 when one ends.
     */
    int scrolledOffset = 0;

    private void animateScrollTo(final int offset) {
        // Animates from 0 to offset and scrolls by the difference since the last frame. For offset
        // 600 with frames at 150, 400 and 600, the list scrolls 150, 250 and 200 px, 600 in total.
        ValueAnimator animator = ValueAnimator.ofInt(offset);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                rvVideo.scrollBy(0, value - scrolledOffset);
                scrolledOffset = value;
            }
        });
        animator.start();
        // Added after start, but it still receives the end callback because the animation runs on
        // later frames. Masks and autoplay are re-evaluated once the scroll lands.
        animator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scrolledOffset = 0;
                showMaskOnScroll();
                playVisibleItem();
            }
        });
    }
}
