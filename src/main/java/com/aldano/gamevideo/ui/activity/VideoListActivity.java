/*
 * Plays a paged list of a column's videos, auto-playing the row that is most visible. Pages of
 * PAGE_SIZE videos come from API_Home.getChannelVideo. A pull-to-refresh or a retry replaces
 * videos through refreshCallback, and reaching the end appends through loadMoreCallback, with
 * offset set to the current count. The scroll listener records the first and last visible
 * positions, and when scrolling stops, updatePlayback moves playback between rows using
 * playThreshold. Opening a row or its video passes the current playback time to the next screen
 * and keeps its player in playingView, so an EVENT_CONTINUE_PLAY event can resume it. The
 * listeners registered in initView are removed in onDestroy, which also releases the players and
 * cancels requests tagged with TAG.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_Home;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.VideoListAdapter;
import com.aldano.gamevideo.ui.widget.video.NoneVideoView;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.WeakHandler;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.NetUtils;
import com.aldano.library.util.PhoneUtil;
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
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频列表
 */
public class VideoListActivity extends BaseActivity implements
        VideoListAdapter.OnVideoClickListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, PtrHandler {

    private static final String TAG = "VideoListActivity";

    /**
     * The columnId and title extras are read back in initData; a missing columnId becomes 0.
     */
    public static void start(Context context, int columnId, String title) {
        Intent i = new Intent(context, VideoListActivity.class);
        i.putExtra("columnId", columnId);
        i.putExtra("title", title);
        context.startActivity(i);
    }

    /**
     * A full page is 20 rows; only a response with exactly this many keeps further loading open.
     */
    private static final int PAGE_SIZE = 20;
    private static final int MAX_ITEMS = 100;

    private RelativeLayout titleLayout;
    private ImageButton backButton;
    private TextView titleText;

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private WrapRecyclerView videoList;
    private LinearLayoutManager layoutManager;
    private VideoListAdapter adapter;

    private List<Video> videos;

    private EmptyLayout emptyLayout;

    private NoneVideoView playingView;

    /**
     * Updated only in onScrolled, so both stay 0 until the list first scrolls.
     */
    private int firstVisiblePos;
    private int lastVisiblePos;

    private int videoHeight;

    private int playThreshold;


    /**
     * Index of the first row asked for by the latest page request: 0 for a refresh, the number of
     * loaded rows for a load-more.
     */
    private int offset = 0;
    private int columnId = 0;
    private String title = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_list;
    }

    @Override
    public void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        titleText = (TextView) findViewById(R.id.tv_title);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        loadMoreContainer = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        videoList = (WrapRecyclerView) findViewById(R.id.rv_video);

        videoList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The player height is 16:9 of the screen width minus a 40 dp margin, and a player counts
        // as visible enough once more than two thirds of it shows. On a 1080 px wide screen with
        // 40 dp as 120 px, the height is (1080 - 120) * 9 / 16 = 540 and playThreshold is 360.
        videoHeight = (GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(40, this)) * 9 / 16;
        playThreshold = videoHeight * 2 / 3;

        refreshLayout.setPtrHandler(this);
        // The footer is hidden, and load-more fires by itself when the list reaches its end.
        loadMoreContainer.useDefaultFooter(View.GONE);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(this);

        backButton.setOnClickListener(this);

        // EmptyLayout wraps the refresh layout and shows loading until refreshCallback picks
        // content, empty or error.
        emptyLayout = new EmptyLayout(this, refreshLayout);
        emptyLayout.showLoading();
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                // Retry reloads the first page.
                API_Home.ins().getChannelVideo(TAG, UserManager.getInstance().getUid(), columnId,
                        0, PAGE_SIZE, refreshCallback);
            }
        });

        // 滚动监听
        loadMoreContainer.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Playback is reconsidered only when scrolling comes to rest, not on every
                    // scroll step.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        updatePlayback();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取第一个和最后一个可见视频的位置
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
            }
        });

        // Both events go to one eventListener that switches on the code; both registrations are
        // removed again in onDestroy.
        EventManager.ins().registListener(EventCodes.EVENT_CONTINUE_PLAY, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_NETWORK_CHANGED, eventListener);
    }

    @Override
    public void initData() {
        columnId = getIntent().getIntExtra("columnId", 0);
        title = getIntent().getStringExtra("title");
        titleText.setText(title);

        if (null == videos) {
            videos = new ArrayList<>();
        }

        // The layout manager is kept in a field because the scroll listener and the playback code
        // query visible positions and row views through it.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        videoList.setLayoutManager(layoutManager);
        adapter = new VideoListAdapter(this, videos);
        adapter.setOnVideoClickListener(this);
        adapter.setOnItemClickListener(this);
        videoList.setAdapter(adapter);

        // Warns once at start on a mobile network; EVENT_NETWORK_CHANGED repeats the same check later.
        if (NetUtils.isMobile(this)) {
            ToastUtil.showToast(getString(R.string.video_net_warn));
        }

        // First page request; its result arrives in refreshCallback.
        API_Home.ins().getChannelVideo(TAG, UserManager.getInstance().getUid(), columnId,
                0, PAGE_SIZE, refreshCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared GSY player follows the activity's lifecycle, pausing and resuming with it.
        GSYVideoManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventManager.ins().removeListener(EventCodes.EVENT_CONTINUE_PLAY, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_NETWORK_CHANGED, eventListener);

        // Releases every player and cancels this screen's pending requests, all of which were sent
        // with TAG.
        GSYVideoPlayer.releaseAllVideos();
        HttpUtils.ins().cancelTag(TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to UMShareAPI so that share flows started from this screen receive
        // them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long itemId) {
        Video video = videos.get(position);
        if (null != video) {
            playingView = (NoneVideoView) view.findViewById(R.id.video_view);
            Intent intent = new Intent(this, VideoDetailActivity.class);
            // The current playback position is passed along so the next screen can continue from
            // it. playingView is kept so the EVENT_CONTINUE_PLAY handler can resume this row later.
            video.setPosition(playingView.getCurrentPositionWhenPlaying());
            intent.putExtra("video_object", video);
            startActivity(intent);
        }
    }

    @Override
    public void onVideoClick(NoneVideoView view, Video video) {
        // A tap on the video itself opens VideoRelateActivity rather than the detail screen, with
        // the same position hand-off and playingView record as a row tap.
        playingView = view;
        Intent intent = new Intent(this, VideoRelateActivity.class);
        video.setPosition(view.getCurrentPositionWhenPlaying());
        intent.putExtra("video_object", video);
        startActivity(intent);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Uses videoList rather than the content view passed in to decide whether the list is at
        // its top and may be pulled down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, videoList, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // 从第一页刷新
        offset = 0;
        API_Home.ins().getChannelVideo(TAG, UserManager.getInstance().getUid(), columnId,
                offset, PAGE_SIZE, refreshCallback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        // 继续加载
        offset = videos.size();
        // With 40 rows loaded, the next request starts at offset 40.
        API_Home.ins().getChannelVideo(TAG, UserManager.getInstance().getUid(), columnId,
                offset, PAGE_SIZE, loadMoreCallback);
    }

    public void updatePlayback() {
        // When nothing is playing (play position below 0), the visible video starts. If the
        // playing row is no longer laid out, it is released and redrawn, and the visible video
        // starts 100 ms later. Otherwise the player's visible height is measured and compared with
        // playThreshold.
        if (GSYVideoManager.instance().getPlayPosition() >= 0) {
            int currentPosition = GSYVideoManager.instance().getPlayPosition();
            View child = layoutManager.findViewByPosition(currentPosition);
            if (child == null) {
                GSYVideoPlayer.releaseAllVideos();
                adapter.notifyItemChanged(currentPosition);
                new WeakHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startVisibleVideo();
                    }
                }, 100L);
            } else {
                NoneVideoView visibleView = (NoneVideoView) child.findViewById(R.id.video_view);
                if (null != visibleView) {
                    Rect rect = new Rect();
                    visibleView.getLocalVisibleRect(rect);
                    int visibleHeight;
                    // A visible rect with a negative top or bottom counts as 0 visible height.
                    if (rect.bottom >= 0 && rect.top >= 0) {
                        visibleHeight = rect.bottom - rect.top;
                    } else {
                        visibleHeight = 0;
                    }
                    // The playing row is the first visible one and no more than the threshold of
                    // it shows, for example 300 of 540 px with a threshold of 360, so playback
                    // moves to the row below. The tag check limits this to playback started by
                    // VideoListAdapter.
                    if (currentPosition == firstVisiblePos && visibleHeight <= playThreshold
                            && GSYVideoManager.instance().getPlayTag().equals("VideoListAdapter")) {
                        GSYVideoPlayer.releaseAllVideos();
                        adapter.notifyItemChanged(currentPosition);
                        // The next player starts 100 ms later, after the released row has been
                        // asked to rebind.
                        new WeakHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NoneVideoView view = videoViewAt(firstVisiblePos + 1);
                                if (null != view) {
                                    view.startPlayLogic();
                                }
                            }
                        }, 100L);
                    } else if (currentPosition == lastVisiblePos && visibleHeight <= playThreshold
                            && GSYVideoManager.instance().getPlayTag().equals("VideoListAdapter")) {
                        // Mirror case for the last visible row: playback moves to the row above
                        // it.
                        GSYVideoPlayer.releaseAllVideos();
                        adapter.notifyItemChanged(currentPosition);
                        new WeakHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NoneVideoView view = videoViewAt(lastVisiblePos - 1);
                                if (null != view) {
                                    view.startPlayLogic();
                                }
                            }
                        }, 100L);
                    } else if ((currentPosition <= firstVisiblePos || currentPosition >= lastVisiblePos)
                            && (currentPosition != firstVisiblePos || visibleHeight <= playThreshold)
                            && (currentPosition != lastVisiblePos || visibleHeight <= playThreshold)) {
                        // Reached when the playing row lies outside the first-to-last range, or
                        // sits at an edge mostly hidden while the tag check above failed. It is
                        // released and the visible video starts instead. A middle row, or an edge
                        // row with more than the threshold showing, keeps playing.
                        GSYVideoPlayer.releaseAllVideos();
                        adapter.notifyItemChanged(currentPosition);
                        new WeakHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startVisibleVideo();
                            }
                        }, 100L);
                    }
                }
            }
        } else {
            startVisibleVideo();
        }
    }

    /**
     * 开始播放可见视频
     */
    private void startVisibleVideo() {
        // Plays the first visible row when more than playThreshold of its player shows, otherwise
        // the row after it. With a threshold of 360 and 200 px of the first player showing, the
        // second row plays. If the first row has no player view, the second is tried.
        NoneVideoView firstView = videoViewAt(firstVisiblePos);
        if (null == firstView) {
            NoneVideoView seccondView = videoViewAt(firstVisiblePos + 1);
            if (null != seccondView) {
                seccondView.startPlayLogic();
            }
        } else {
            Rect vRect = new Rect();
            firstView.getLocalVisibleRect(vRect);
            int visibleHeight;
            if (vRect.bottom >= 0 && vRect.top >= 0) {
                visibleHeight = vRect.bottom - vRect.top;
            } else {
                visibleHeight = 0;
            }
            if (visibleHeight > playThreshold) {
                firstView.startPlayLogic();
            } else {
                NoneVideoView seccondView = videoViewAt(firstVisiblePos + 1);
                if (null != seccondView) {
                    seccondView.startPlayLogic();
                }
            }
        }
    }

    /**
     * The player of the row at this position, or null when no row there is laid out (an empty
     * list, or past the last row) or the row has none.
     */
    private NoneVideoView videoViewAt(int position) {
        View row = layoutManager.findViewByPosition(position);
        return null == row ? null : (NoneVideoView) row.findViewById(R.id.video_view);
    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            switch (what) {
                case EventCodes.EVENT_NETWORK_CHANGED:
                    if (NetUtils.isMobile(VideoListActivity.this)) {
                        ToastUtil.showToast(getString(R.string.video_net_warn));
                    }
                    break;
                case EventCodes.EVENT_CONTINUE_PLAY:
                    // The event's object is the seek time as an Integer. After 200 ms the
                    // remembered playingView restarts from that time; if no row was opened from
                    // this screen, nothing happens.
                    final int seekTime = (Integer) obj;
                    new WeakHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != playingView) {
                                playingView.setSeekOnStart(seekTime);
                                playingView.startPlayLogic();
                            }
                        }
                    }, 200L);
                    break;
            }
        }
    };

    /**
     * 刷新
     */
    JsonResponseCallback refreshCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int errorNo,
                                      String strMsg, int extra, boolean fromCache) {
            // The pull indicator is stopped first, whatever the outcome.
            refreshLayout.refreshComplete();
            if (errorNo == 200
                    && null != response) {
                // A successful response replaces the whole list; on failure videos is left as it
                // was and only the empty or error view is shown.
                if (null != videos) {
                    videos.clear();
                }
                JSONArray array = response.optJSONArray("list");
                if (null != array
                        && array.length() > 0) {
                    JSONObject item;
                    Video video;
                    for (int i = 0; i < array.length(); i++) {
                        item = array.optJSONObject(i);
                        // Each entry's JSON text is mapped onto a Video with Gson.
                        video = new Gson().fromJson(item.toString(), Video.class);
                        videos.add(video);
                    }
                }
                adapter.notifyDataSetChanged();

                // Outcomes by page size: exactly 20 rows gives loadMoreFinish(false, true); fewer
                // than 10, say 7, gives (true, false); 10 to 19 rows, or no list array, gives
                // (false, false).
                if (null != array
                        && array.length() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else if (null != array
                        && array.length() < PAGE_SIZE / 2) {
                    loadMoreContainer.loadMoreFinish(true, false);
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }

                if (null != videos && videos.size() > 0) {
                    emptyLayout.showContent();
                    // When there are rows, the first row's player starts 100 ms later, if row 0 is
                    // laid out by then; otherwise nothing plays.
                    new WeakHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(null != layoutManager.findViewByPosition(0)) {
                                NoneVideoView view = (NoneVideoView) layoutManager.findViewByPosition(0)
                                        .findViewById(R.id.video_view);
                                if (null != view) {
                                    view.startPlayLogic();
                                }
                            }
                        }
                    }, 100L);
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                emptyLayout.showEmptyOrError(errorNo);
            }
            return false;
        }
    };

    /**
     * 加载更多
     */
    JsonResponseCallback loadMoreCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int errorNo,
                                      String strMsg, int extra, boolean fromCache) {
            // New items are appended. On failure strMsg is shown, and loaded rows are kept.
            if (errorNo == 200
                    && null != response) {
                JSONArray array = response.optJSONArray("list");
                // New rows go after the existing ones, so earlier positions keep their items.
                if (null != array
                        && array.length() > 0) {
                    JSONObject item;
                    Video video;
                    for (int i = 0; i < array.length(); i++) {
                        item = array.optJSONObject(i);
                        video = new Gson().fromJson(item.toString(), Video.class);
                        videos.add(video);
                    }
                }
                adapter.notifyDataSetChanged();

                // Only a full page of 20 keeps further loading open; any shorter page, including
                // an empty one, ends with (false, false).
                if (null != array
                        && array.length() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }
            } else {
                // The page is still wanted, so the next scroll to the end asks for it again.
                loadMoreContainer.loadMoreFinish(false, true);
                ToastUtil.showToast(strMsg);
            }
            return false;
        }
    };
}
