/*
 * Shows one game's videos in a vertical list with a filter panel, pull-to-refresh, paging and
 * autoplay of the video in view. initView wires the views, scroll listener and event listeners,
 * and initData asks API_Video for the first page, which videoListCallback puts into the shared
 * videos list; onLoadMore and loadMoreCallback append later pages to the same list. The single
 * filterView is moved between a list header row and an overlay container, driven by scrolling,
 * title clicks and dispatchTouchEvent. firstVisiblePosition and lastVisiblePosition, refreshed in
 * onScrolled, are read by the touch handling and by autoPlayVisibleVideo, which runs when
 * scrolling stops. currentVideoView is remembered when a detail screen opens, so
 * EVENT_CONTINUE_PLAY can resume it.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.FilterManager;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_Video;
import com.aldano.gamevideo.server.entry.Game;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.entry.VideoFilter;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.VideoListAdapter;
import com.aldano.gamevideo.ui.view.FilterView;
import com.aldano.gamevideo.ui.widget.video.NoneVideoView;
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
import com.aldano.library.util.ViewUtil;
import com.aldano.library.widget.EmptyLayout;
import com.aldano.library.widget.loadmore.LoadMoreContainer;
import com.aldano.library.widget.loadmore.LoadMoreHandler;
import com.aldano.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.refresh.PtrClassicFrameLayout;
import com.aldano.library.widget.refresh.PtrDefaultHandler;
import com.aldano.library.widget.refresh.PtrFrameLayout;
import com.aldano.library.widget.refresh.PtrHandler;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频筛选页面
 */

public class VideoFilterActivity extends BaseActivity implements VideoListAdapter.OnVideoClickListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, PtrHandler {
    /**
     * Also the tag on every request this screen makes, so onDestroy can cancel them all through
     * HttpUtils.cancelTag.
     */
    private static final String TAG = "VideoFilterActivity";
    private ImageButton backButton;
    private TextView titleText;
    private Game game;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private WrapRecyclerView recyclerView;
    //筛选
    private RelativeLayout filterTitleLayout;
    private TextView filterTitleText;
    private FrameLayout filterContainer;
    private FrameLayout filterHeaderContainer;
    private FilterView filterView;
    private VideoListAdapter videoAdapter;
    private EmptyLayout emptyLayout;
    private List<Video> videos;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Layout positions, where position 0 is the filter header row, so the video at data index i
     * sits at position i + 1.
     */
    private int firstVisiblePosition, lastVisiblePosition;
    private NoneVideoView currentVideoView;
    /**
     * Expected player height: screen width minus 40dp, scaled to 16:9. For a 1080 px screen at
     * density 3: (1080 - 120) * 9 / 16 = 540, threshold 540 * 2 / 3 = 360.
     */
    private int videoHeight, videoHeightThreshold;
    /**
     * pageOffset is the offset sent with list requests: 0 on refresh or retry, and the current
     * list size on load more.
     */
    private int pageOffset = 0, pageCount = 24, pageIndex = 1;
    /**
     * A response of exactly this many items is taken to mean more pages may follow.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Milliseconds to wait after releasing players and rebinding the list before the next player
     * is looked up and started.
     */
    private static final int LOAD_DELAY = 100;
    /**
     * Set when the filter changes; the next touch outside the overlay then puts the filter back
     * into the header even if the title bar is showing.
     */
    private boolean reloadPending = false;

    /**
     * @param context
     * @param game    游戏对象
     */
    public static void start(Context context, Game game) {
        // The game travels as a Serializable extra under "game_obj" and is read back with the same
        // key in initView.
        Intent intent = new Intent(context, VideoFilterActivity.class);
        intent.putExtra("game_obj", game);
        context.startActivity(intent);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_filter;
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.ib_back);
        titleText = findViewById(R.id.tv_title);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        loadMoreContainer = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        recyclerView = (WrapRecyclerView) findViewById(R.id.rv_video);
        filterTitleLayout = findViewById(R.id.rl_filter_title);
        filterTitleText = findViewById(R.id.tv_filter);
        filterContainer = findViewById(R.id.fl_filter);
        // A wrapper is the list header, not filterView itself, so filterView can be detached into
        // the overlay and put back without changing the list's header rows.
        filterHeaderContainer = new FrameLayout(this);
        filterView = (FilterView) LayoutInflater.from(this).inflate(R.layout.view_filter, null);
        filterView.setHeaderMode(true);
        filterHeaderContainer.addView(filterView);
        // The header takes position 0, which is why video rows are looked up at data index + 1
        // elsewhere.
        recyclerView.addHeaderView(filterHeaderContainer);
        // Horizontal drags don't start a pull-to-refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(this);
        // Footer is hidden; with auto load more, onLoadMore fires when the list reaches its end.
        loadMoreContainer.useDefaultFooter(View.GONE);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(this);
        backButton.setOnClickListener(this);
        filterTitleLayout.setOnClickListener(this);
        filterTitleText.setOnClickListener(this);
        // Integer math: the product is taken before dividing by 16, so little precision is lost.
        videoHeight = (GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(40f, this)) * 9 / 16;
        videoHeightThreshold = videoHeight * 2 / 3;
        // May be null if the extra is missing; every request path that checks game then does
        // nothing.
        game = (Game) getIntent().getSerializableExtra("game_obj");
        // The empty layout wraps the refresh layout and shows loading until a list response
        // arrives.
        emptyLayout = new EmptyLayout(this, refreshLayout);
        emptyLayout.showLoading();
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the filter options and the first page with an empty filter string,
                // not the current selection.
                emptyLayout.showLoading();
                if (game != null) {
                    loadFilterData();
                    pageOffset = 0;
                    API_Video.ins().getTypeVideos(TAG, UserManager.getInstance().getUid(), String.valueOf(game.getGid()), "", pageOffset, PAGE_SIZE,
                            videoListCallback);

                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The listener is set on the load-more container rather than the RecyclerView.
        loadMoreContainer.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Autoplay is decided only once scrolling stops, not on every scroll frame.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //滚动停止
                        autoPlayVisibleVideo();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept in fields because dispatchTouchEvent and the autoplay code read them later.
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                // Header row back at the top while the sticky title bar shows: move filterView
                // back into the header and hide the bar.
                if (firstVisiblePosition == 0 && filterTitleLayout.isShown()) {
                    filterContainer.removeAllViews();
                    filterHeaderContainer.removeAllViews();
                    filterView.setHeaderMode(true);
                    filterHeaderContainer.addView(filterView);
                    filterTitleLayout.setVisibility(View.GONE);
                } else if (firstVisiblePosition == 1 && !filterTitleLayout.isShown()) {
                    filterTitleLayout.setVisibility(View.VISIBLE);
                    filterTitleText.setText(FilterManager.getInstance().getSelectedFilterText());
                }
            }
        });
        // Each listener added here is removed in onDestroy with the same code and listener object.
        EventManager.ins().registListener(EventCodes.EVENT_FILTER_TAG_CHANGED, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_CONTINUE_PLAY, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_NETWORK_CHANGED, eventListener);


    }

    @Override
    public void initData() {
        // The adapter holds this same list instance, so the callbacks change it in place and then
        // call notifyDataSetChanged.
        if (videos == null) {
            videos = new ArrayList<>();
        }
        videoAdapter = new VideoListAdapter(this, videos);
        videoAdapter.setOnItemClickListener(this);
        videoAdapter.setOnVideoClickListener(this);
        recyclerView.setAdapter(videoAdapter);
        if (game != null) {
            titleText.setText(game.getName());
            // Warns once on opening when the device is on mobile data.
            if (NetUtils.isMobile(this)) {
                ToastUtil.showToast(getString(R.string.video_net_warn));
            }
            loadFilterData();
            // First page: offset 0, no filter params.
            API_Video.ins().getTypeVideos(TAG, UserManager.getInstance().getUid(), String.valueOf(game.getGid()), "", 0, PAGE_SIZE, videoListCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Player pause and resume follow the activity lifecycle.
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
        // Releases players, clears the shared filter selection so the next screen starts empty,
        // drops event listeners and cancels pending requests so no callback reaches this destroyed
        // screen.
        GSYVideoPlayer.releaseAllVideos();
        FilterManager.getInstance().clear();
        EventManager.ins().removeListener(EventCodes.EVENT_FILTER_TAG_CHANGED, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_CONTINUE_PLAY, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_NETWORK_CHANGED, eventListener);

        HttpUtils.ins().cancelTag(TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Umeng share SDK so share flows started from this screen get
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When a player is in full screen, back only leaves full screen and the activity stays.
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        // With the header scrolled away and the overlay filter open (or a reload pending), a touch
        // outside filterContainer is swallowed and closes the overlay: filterView goes back into
        // the header and the title bar returns. Returning true without calling super keeps that
        // touch from reaching the list.
        if (firstVisiblePosition > 0 && (!filterTitleLayout.isShown() || reloadPending) && !ViewUtil.isInsideView(ev, filterContainer)) {
            if (reloadPending) reloadPending = false;
            filterTitleLayout.setVisibility(View.VISIBLE);
            // Both containers are emptied first because a View can have only one parent; adding it
            // while still attached throws IllegalStateException.
            filterContainer.removeAllViews();
            filterHeaderContainer.removeAllViews();
            filterView.setHeaderMode(true);
            filterHeaderContainer.addView(filterView);
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_filter:
            case R.id.rl_filter_title:
                // Opens the overlay: the title bar hides and filterView moves from the list header
                // into filterContainer in non-header mode.
                filterTitleLayout.setVisibility(View.GONE);
                filterContainer.removeAllViews();
                filterHeaderContainer.removeAllViews();
                filterView.setHeaderMode(false);
                filterContainer.addView(filterView);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int postion, long id) {
        // The clicked position is used directly as an index into videos.
        Video video = videos.get(postion);
        if (video != null) {
            currentVideoView = (NoneVideoView) view.findViewById(R.id.video_view);
            Intent intent = new Intent(this, VideoDetailActivity.class);
            // The playback position goes with the video, and the view is kept in currentVideoView
            // so EVENT_CONTINUE_PLAY can resume it on return.
            video.setPosition(currentVideoView.getCurrentPositionWhenPlaying());
            intent.putExtra("video_object", video);
            startActivity(intent);
        }
    }

    @Override
    public void onVideoClick(NoneVideoView videoView, Video video) {
        currentVideoView = videoView;
        Intent intent = new Intent(this, VideoRelateActivity.class);
        // Same hand-off as onItemClick: the related screen gets the current position, and this
        // view is resumed by EVENT_CONTINUE_PLAY.
        video.setPosition(videoView.getCurrentPositionWhenPlaying());
        intent.putExtra("video_object", video);
        startActivity(intent);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh is allowed only when the list can't scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Refresh clears the filter selection first, so getFilterParams below sends the cleared
        // state, then reloads both filter options and the first page.
        pageOffset = 0;
        if (game != null) {
            FilterManager.getInstance().clear();
            loadFilterData();
            API_Video.ins().getTypeVideos(TAG, UserManager.getInstance().getUid(), String.valueOf(game.getGid()), FilterManager.getInstance().getFilterParams(), pageOffset,
                    PAGE_SIZE, videoListCallback);
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Offset is the number of videos held; with 20 loaded, this asks for items 20 to 29.
        pageOffset = videos.size();
        API_Video.ins().getTypeVideos(TAG, UserManager.getInstance().getUid(), String.valueOf(game.getGid()), FilterManager.getInstance().getFilterParams(), pageOffset, PAGE_SIZE,
                loadMoreCallback);
    }

    /**
     * 加载筛选数据
     */
    private void loadFilterData() {
        if (game != null) {
            // Filter options arrive asynchronously and are handed to filterView when loaded.
            FilterManager.getInstance().loadFilters(TAG, String.valueOf(game.getGid()), new FilterManager.OnFilterLoadedListener() {
                @Override
                public void onFilterLoaded(List<VideoFilter> filters) {
                    filterView.setData(filters);
                }
            });
        }
    }

    /**
     * Handles the three event codes registered in initView; it is a field so the same object can
     * be removed in onDestroy.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int id, int arg1, int arg2, Object obj) {
            switch (id) {
                case EventCodes.EVENT_FILTER_TAG_CHANGED:
                    // A new filter restarts from offset 0 with the new params; videoListCallback
                    // replaces the list.
                    reloadPending = true;
                    //筛选发生了改变
                    API_Video.ins().getTypeVideos(TAG, UserManager.getInstance().getUid(), String.valueOf(game.getGid()), FilterManager.getInstance().getFilterParams(), 0,
                            PAGE_SIZE, videoListCallback);
                    break;
                case EventCodes.EVENT_CONTINUE_PLAY:
                    //从指定位置继续播放当前视频
                    final int seekPosition = (int) obj;
                    (new WeakHandler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentVideoView != null) {
                                currentVideoView.setSeekOnStart(seekPosition);
                                currentVideoView.startPlayLogic();
                            }
                        }
                    }, 200);

                    break;
                case EventCodes.EVENT_NETWORK_CHANGED:
                    //当前非wifi状态
                    if (NetUtils.isMobile(VideoFilterActivity.this)) {
                        ToastUtil.showToast(getString(R.string.video_net_warn));
                    }
                    break;

            }
        }
    };


    /**
     * 自动播放视频
     */
    public void autoPlayVisibleVideo() {
        DLOG.d("first=" + firstVisiblePosition + " last=" + lastVisiblePosition + " video_height=" + videoHeight);
        // A play position of 0 or more means a player is active; that position is a data index, so
        // +1 maps it past the header row to its layout position.
        if (GSYVideoManager.instance().getPlayPosition() >= 0) {
            int playPosition = GSYVideoManager.instance().getPlayPosition() + 1;
            View currentVideoContainer = linearLayoutManager.findViewByPosition(playPosition);
            // No laid-out row for the playing video means it left the screen: stop everything,
            // rebind, then play the first visible video.
            if (currentVideoContainer == null) {
                //视频超出屏幕边界，停止播放
                GSYVideoPlayer.releaseAllVideos();
                videoAdapter.notifyDataSetChanged();
                (new WeakHandler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playFirstVisibleVideo();
                    }
                }, LOAD_DELAY);
            } else {
                NoneVideoView currentVideoView = (NoneVideoView) currentVideoContainer.findViewById(R.id.video_view);
                if (currentVideoView != null) {
                    //获取当前播放View在屏幕中的位置
                    Rect rect = new Rect();
                    // Visible part of the player in its own coordinates; only a rect with
                    // non-negative top and bottom counts. With a 540 px player clipped at top to
                    // rect 300..540, visibleHeight is 240, under the 360 threshold.
                    currentVideoView.getLocalVisibleRect(rect);

                    int visibleHeight = 0;
                    if (rect.bottom >= 0 && rect.top >= 0) {
                        visibleHeight = rect.bottom - rect.top;
                    }
                    DLOG.d("position=" + playPosition);
                    DLOG.d("visibleHeight=" + visibleHeight);
                    // Playing video is the top row and two thirds or less of it shows, and the
                    // player was started by the list adapter: hand playback to the row below.
                    if (playPosition == firstVisiblePosition && visibleHeight <= videoHeightThreshold &&
                            GSYVideoManager.instance().getPlayTag().equals("VideoListAdapter")) {
                        //视频顶部被头部遮挡，当前正在播放的视频切换到下一个播放
                        GSYVideoPlayer.releaseAllVideos();
                        videoAdapter.notifyDataSetChanged();
                        (new WeakHandler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //获取当前列表下一个视频播放器
                                NoneVideoView currentVideoView = videoViewAt(firstVisiblePosition + 1);
                                //启动播放
                                if (currentVideoView != null) {
                                    currentVideoView.startPlayLogic();
                                }
                            }
                        }, LOAD_DELAY);
                    } else if (playPosition == lastVisiblePosition && visibleHeight <= videoHeightThreshold
                            && GSYVideoManager.instance().getPlayTag().equals("VideoListAdapter")) {
                        //视频底部超出屏幕，当前正在播放的视频切换到上一个播放
                        GSYVideoPlayer.releaseAllVideos();
                        videoAdapter.notifyDataSetChanged();
                        (new WeakHandler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //获取当前列表上一个视频播放器
                                NoneVideoView currentVideoView = videoViewAt(lastVisiblePosition - 1);
                                //启动播放
                                if (currentVideoView != null) {
                                    currentVideoView.startPlayLogic();
                                }
                            }
                        }, LOAD_DELAY);
                    } else if ((playPosition <= firstVisiblePosition || playPosition >= lastVisiblePosition) &&
                            (playPosition != firstVisiblePosition || visibleHeight <= videoHeightThreshold) &&
                            (playPosition != lastVisiblePosition || visibleHeight <= videoHeightThreshold)) {
                        //正常情况，重新加载，并选择可视屏幕的第一个视频播放
                        GSYVideoPlayer.releaseAllVideos();
                        videoAdapter.notifyDataSetChanged();
                        (new WeakHandler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playFirstVisibleVideo();
                            }
                        }, LOAD_DELAY);
                    }
                }
            }
        } else {
            //当前没有播放的视频，播放第一个可见的视频
            playFirstVisibleVideo();
        }
    }

    /**
     * Starts at most one player: the first visible row when over two thirds of its player shows,
     * else the row after it.
     */
    private void playFirstVisibleVideo() {
        //获取当前列表第一个可见的视频播放器
        // If the first visible row is the filter header, it has no video_view, and the row after
        // it is played instead.
        NoneVideoView firstVisibleVideoView = videoViewAt(firstVisiblePosition);
        if (firstVisibleVideoView == null) {
            //获取当前列表下一个视频播放器
            NoneVideoView currentVideoView = videoViewAt(firstVisiblePosition + 1);
            //启动播放
            if (currentVideoView != null) {
                currentVideoView.startPlayLogic();
            }
        } else {
            Rect rect = new Rect();
            firstVisibleVideoView.getLocalVisibleRect(rect);

            int visibleHeight = 0;
            if (rect.bottom >= 0 && rect.top >= 0) {
                visibleHeight = rect.bottom - rect.top;
            }
            // With threshold 360: 400 px visible plays this row, 300 px plays the next.
            if (visibleHeight > videoHeightThreshold) {
                //可见高度大于视频高度的2/3，该视频进行播放
                //启动播放
                firstVisibleVideoView.startPlayLogic();
            } else {
                //获取当前列表下一个视频播放器
                NoneVideoView currentVideoView = videoViewAt(firstVisiblePosition + 1);
                //启动播放
                if (currentVideoView != null) {
                    currentVideoView.startPlayLogic();
                }
            }
        }
    }

    /**
     * The player of the row at this position, or null when no row there is laid out (past the
     * last row) or the row has none (the filter header, the footer).
     */
    private NoneVideoView videoViewAt(int position) {
        View row = linearLayoutManager.findViewByPosition(position);
        return row == null ? null : (NoneVideoView) row.findViewById(R.id.video_view);
    }

    //加载视频列表回调
    JsonResponseCallback videoListCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int code, String msg, int extra, boolean isCache) {
            // Called on success and on error alike, so the pull-to-refresh header always closes.
            refreshLayout.refreshComplete();
            if (code == 200 && response != null) {
                if (videos != null) {
                    // A first-page response replaces the whole list.
                    videos.clear();
                }
                JSONArray jsonArray = response.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each item is turned back into JSON text and parsed into a Video by Gson.
                        Video video = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), Video.class);
                        videos.add(video);
                    }
                }
                videoAdapter.notifyDataSetChanged();
                // Three cases: a full page of 10 passes (false, true); 1 to 9 items pass (true,
                // false); none or no list passes (false, false).
                if (jsonArray != null && jsonArray.length() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else if (jsonArray != null && jsonArray.length() > 0 && jsonArray.length() < PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(true, false);
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }
                // Both branches show the content view; an empty result just leaves an empty list.
                if (videos != null && videos.size() > 0) {
                    emptyLayout.showContent();
                    (new WeakHandler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //获取当前列表第一个可见的视频播放器
                            View firstVisibleVideoContainer = linearLayoutManager.findViewByPosition(0);
                            if (firstVisibleVideoContainer != null) {
                                NoneVideoView currentVideoView = (NoneVideoView) linearLayoutManager.findViewByPosition(1)
                                        .findViewById(R.id.video_view);
                                if (currentVideoView != null) {
                                    currentVideoView.startPlayLogic();
                                }
                            }
                        }
                    }, LOAD_DELAY);
                } else {
                    emptyLayout.showContent();
                }
            } else {
                // On a non-200 code or null body the list is left unchanged and the message shown.
                ToastUtil.showToast(msg);
            }
            return false;
        }
    };
    //加载更多回调
    JsonResponseCallback loadMoreCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int code, String msg, int extra, boolean isCache) {
            // Appends to the list; nothing already loaded is removed.
            if (code == 200 && response != null) {
                JSONArray jsonArray = response.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Video video = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), Video.class);
                        videos.add(video);
                    }
                }
                videoAdapter.notifyDataSetChanged();
                // Only a full page of 10 allows another load; a short or empty page passes (false,
                // false).
                if (jsonArray != null && jsonArray.length() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }
            } else {
                // The page is still wanted, so the next scroll to the end asks for it again.
                loadMoreContainer.loadMoreFinish(false, true);
                ToastUtil.showToast(msg);
            }
            return false;
        }
    };
}
