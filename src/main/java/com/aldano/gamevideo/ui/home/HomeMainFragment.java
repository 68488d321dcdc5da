/*
 * Drives the home screen: a pull-to-refresh list of videos that loads more pages by itself, with a
 * banner and game header above it, a title bar that fades in as the list scrolls, and auto-play of
 * whichever video is mostly on screen. onCreateView builds the views once and sends the first
 * getHomePage request. jsonCallback replaces the banners, games and videos, while onLoadMore and
 * moreCallback append further pages, using the current video count as the offset. The scroll
 * listener records the first and last visible positions, which autoPlayVideo and
 * playCurrentVisible read when scrolling stops. A video click stores its player and playback
 * position before opening another activity, and EVENT_CONTINUE_PLAY later resumes that player at
 * the position it carries.
 */
package com.aldano.gamevideo.ui.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.server.api.API_Home;
import com.aldano.gamevideo.server.entry.Banner;
import com.aldano.gamevideo.server.entry.Game;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.VideoListAdapter;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.ui.activity.VideoRelateActivity;
import com.aldano.gamevideo.ui.view.MainHeadView;
import com.aldano.gamevideo.ui.widget.video.NoneVideoView;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.WeakHandler;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.NetUtils;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.SystemBarHelper;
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
import com.aldano.library.widget.refresh.header.HomeFrameHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeMainFragment extends BaseFragment implements View.OnClickListener, VideoListAdapter.OnVideoClickListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, PtrHandler {

    /**
     * Tag attached to every getHomePage request here, so that onDestroy can cancel all of them at
     * once through HttpUtils.cancelTag.
     */
    private static final String HOME_TAG = "HomeMainFragment";
    /**
     * Number of videos asked for per request; a response with exactly this many videos is the only
     * case that keeps further loading open.
     */
    private static final int PAGE_SIZE = 10; //单页数量
    private static final int DEFAULT_FADE_DP = 100;
    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private WrapRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MainHeadView headView;

    private View whiteMaskView;
    private RelativeLayout titleBar;
    private EmptyLayout emptyLayout;

    private VideoListAdapter videoAdapter;
    private List<Video> videoList;
    private List<Banner> bannerList;

    /**
     * Offset sent with each request: 0 for a fresh load, otherwise the number of videos already
     * held (e.g. 20 after two full pages), so it counts items rather than pages.
     */
    private int pageOffset = 0;//页数偏移

    /**
     * Written by the scroll listener on every onScrolled call and read later by autoPlayVideo and
     * the delayed runnables; the values are layout positions, so the header view counts.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private int videoItemHeight;//视频item高度（16/9比例）
    private int playMinHeight;//开始自动播放下一个的高度（自动暂停高度）

    private int fadeDistance;//渐入效果滑动距离
    /**
     * Last dark/light state applied to the status bar, kept so that onScrolled calls
     * setStatusBarDark only when the state changes and not on every scroll pixel.
     */
    private boolean statusBarDark = false;//标题栏字体颜色

    /**
     * Player of the last clicked video, set before another activity starts, so that
     * EVENT_CONTINUE_PLAY knows which player to resume.
     */
    private NoneVideoView playingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view destruction. On later calls it is returned as is,
        // without re-running this setup; only the event listeners are registered again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_main, container, false);
            whiteMaskView = rootView.findViewById(R.id.white_mask);
            titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title);
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            loadMoreContainer = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            recyclerView = (WrapRecyclerView) rootView.findViewById(R.id.rv_video);

            //设置头部
            headView = (MainHeadView) LayoutInflater.from(getActivity()).inflate(R.layout.view_main_head, container, false);
            recyclerView.addHeaderView(headView);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            //设置首个视频高度
            videoItemHeight = (GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(40, getActivity())) * 9 / 16;
            playMinHeight = videoItemHeight * 2 / 3;//自动播放下一个阈值高度

            fadeDistance = PhoneUtil.dipToPixel(DEFAULT_FADE_DP, getContext());//设置滑动渐变距离
            // Both start fully transparent because the list starts at offset 0; onScrolled raises
            // them as the list moves.
            titleBar.setAlpha(0);
            whiteMaskView.setAlpha(0);

            //下拉刷新
            final HomeFrameHeader header = new HomeFrameHeader(getActivity());
            refreshLayout.setHeaderView(header);
            refreshLayout.addPtrUIHandler(header);
            refreshLayout.disableWhenHorizontalMove(true);
            refreshLayout.setPtrHandler(this);

            //上拉加载
            loadMoreContainer.useDefaultFooter(View.GONE);
            loadMoreContainer.setAutoLoadMore(true);
            loadMoreContainer.setLoadMoreHandler(this);

            //空数据显示
            emptyLayout = new EmptyLayout(getActivity(), refreshLayout);
            emptyLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            emptyLayout.showLoading();
            // Retry from the empty or error screen restarts at the first page and skips the
            // cache-first mode used on the first load.
            emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyLayout.showLoading();
                    pageOffset = 0;
                    API_Home.ins().getHomePage(HOME_TAG, UserManager.getInstance().getUid(), pageOffset, PAGE_SIZE, CacheMode.DEFAULT, jsonCallback);
                }
            });
            if (bannerList == null) bannerList = new ArrayList<>();
            if (videoList == null) videoList = new ArrayList<>();
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            videoAdapter = new VideoListAdapter(getActivity(), videoList);
            videoAdapter.setOnItemClickListener(this);
            videoAdapter.setOnVideoClickListener(this);
            recyclerView.setAdapter(videoAdapter);
            // Warns once at creation when on a mobile network, since videos play by themselves;
            // EVENT_NETWORK_CHANGED repeats this check later.
            if (NetUtils.isMobile(getActivity())) {
                ToastUtil.showToast(getString(R.string.video_net_warn));
            }
            // The first load uses FIRST_CACHE_THEN_REQUEST, so jsonCallback can run twice, first
            // with cached data (isCached true) and then with the network result, and each
            // successful run replaces the lists.
            API_Home.ins().getHomePage(HOME_TAG, UserManager.getInstance().getUid(), pageOffset, PAGE_SIZE, CacheMode.FIRST_CACHE_THEN_REQUEST, jsonCallback);

            loadMoreContainer.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                        // Auto-play is only decided once scrolling comes to rest, not while the
                        // list is still moving.
                        case RecyclerView.SCROLL_STATE_IDLE:
                            autoPlayVideo();
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    //滑动改变透明度
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int scrollY = getScrollOffset();
                    // Within the first fadeDistance pixels the alpha grows linearly; e.g. with
                    // fadeDistance 300 px and scrollY 150 the bar and mask are at 0.5. Only at
                    // exactly 0 does the status bar go back to light.
                    if (scrollY <= fadeDistance) {
                        float alpha = (float) scrollY / fadeDistance;
                        if (alpha < 0) alpha = 0;
                        titleBar.setAlpha(alpha);
                        whiteMaskView.setAlpha(alpha);
                        if (alpha == 0) {
                            setStatusBarDark(false);
                            statusBarDark = false;
                        } else if (!statusBarDark) {
                            setStatusBarDark(true);
                            statusBarDark = true;
                        }
                    } else if (titleBar.getAlpha() < 1 || !statusBarDark) {
                        titleBar.setAlpha(1);
                        whiteMaskView.setAlpha(1);
                        setStatusBarDark(true);
                        statusBarDark = true;
                    }
                }
            });
        } else {
            // Reused view: any pull-to-refresh still in progress is ended so the header does not
            // stay expanded.
            if (refreshLayout!=null) refreshLayout.refreshComplete();
        }
        // Registered on every view creation, as onDestroyView removes them.
        EventManager.ins().registListener(EventCodes.EVENT_CONTINUE_PLAY, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_CATEGORY_CHANGED, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_NETWORK_CHANGED, eventListener);
        EventManager.ins().registListener(EventCodes.EVENT_LOGIN, eventListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Brings the status bar in line with the current scroll offset, e.g. when a retained view
        // comes back already scrolled down.
        syncStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes or pauses the shared video player and the banner carousel together with the
        // fragment.
        GSYVideoManager.onResume();
        if (headView != null) {
            headView.startBannerPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
        if (headView != null) {
            headView.pauseBannerPlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.ins().removeListener(EventCodes.EVENT_CONTINUE_PLAY, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_CATEGORY_CHANGED, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_NETWORK_CHANGED, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_LOGIN, eventListener);
        // Stops every player, since the list rows are detached from the window from here on.
        GSYVideoPlayer.releaseAllVideos();
        if (refreshLayout!=null) refreshLayout.refreshComplete();
        // Detaches the retained root view from its old parent, because a View can only have one
        // parent and onCreateView hands back this same instance.
        if (rootView!=null) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tagged requests here, when the fragment itself is destroyed, rather than in
        // onDestroyView, which runs while the retained view is still kept.
        HttpUtils.ins().cancelTag(HOME_TAG);
    }

    /**事件监听器**/
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, final int arg1, int arg2, Object obj) {
            switch (what) {
                // Login or category change reloads the whole screen from offset 0 through
                // jsonCallback, replacing banners, games and videos.
                case EventCodes.EVENT_LOGIN:
                case EventCodes.EVENT_CATEGORY_CHANGED:
                    pageOffset = 0;
                    API_Home.ins().getHomePage(HOME_TAG, UserManager.getInstance().getUid(), pageOffset, PAGE_SIZE, CacheMode.DEFAULT, jsonCallback);
                    break;
                case EventCodes.EVENT_CONTINUE_PLAY:
                    // obj carries the playback position as an Integer; it is applied after 200 ms
                    // to playingView, the player recorded by onItemClick or onVideoClick. Nothing
                    // happens if no video was clicked.
                    final int seekPosition = (int) obj;
                    new WeakHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (playingView != null) {
                                playingView.setSeekOnStart(seekPosition);
                                playingView.startPlayLogic();
                            }
                        }
                    }, 200);
                    break;
                case EventCodes.EVENT_NETWORK_CHANGED:
                    if (NetUtils.isMobile(getActivity())) {
                        ToastUtil.showToast(getString(R.string.video_net_warn));
                    }
                    break;
            }
        }
    };

    /**刷新数据**/
    JsonResponseCallback jsonCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(final JSONObject jsonObject, int code, String msg, int extra, boolean isCached) {
            // Called for both pull-to-refresh and plain loads, so any refresh header in progress
            // is always closed first.
            refreshLayout.refreshComplete();
            if (jsonObject != null && code == 200) {
                // A successful response replaces the data: both lists are cleared before parsing,
                // including when the result came from the cache.
                if (bannerList != null) bannerList.clear();
                if (videoList != null) videoList.clear();
                JSONArray bannerJsons = jsonObject.optJSONArray("banner");
                // The header's banners are updated only when at least one banner arrives; with
                // none, it keeps what it last showed while bannerList stays empty.
                if (bannerJsons!=null && bannerJsons.length() > 0) {
                    for (int i = 0; i < bannerJsons.length(); i++) {
                        bannerList.add(new Gson().fromJson(bannerJsons.optJSONObject(i).toString(), Banner.class));
                    }
                    if (headView != null)
                        headView.setBannerData(bannerList);
                }
                JSONArray gameJsons = jsonObject.optJSONArray("game");
                List<Game> mGameList = new ArrayList<>();
                if (gameJsons!=null && gameJsons.length()>0) {
                    for (int i = 0; i < gameJsons.length(); i++) {
                        mGameList.add(new Gson().fromJson(gameJsons.optJSONObject(i).toString(), Game.class));
                    }
                }
                if (headView != null) {
                    // One default-constructed Game is always appended after the parsed ones, so
                    // the header gets at least one entry even when "game" is missing.
                    mGameList.add(new Game());
                    headView.setGameData(mGameList);
                }
                JSONArray videoJsons = jsonObject.optJSONArray("list");
                if (videoJsons!=null && videoJsons.length()>0) {
                    for (int i = 0; i < videoJsons.length(); i++) {
                        videoList.add(new Gson().fromJson(videoJsons.optJSONObject(i).toString(), Video.class));
                    }
                }
                videoAdapter.notifyDataSetChanged();
                // Exactly PAGE_SIZE videos gives (false, true) and 1 to 4 videos give (true,
                // false); every other count, including 0 and 5 to 9, gives (false, false).
                if (videoList.size() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else if (videoList.size()>0 && videoList.size()<5){
                    loadMoreContainer.loadMoreFinish(true, false);
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }
                // Content is shown if either videos or banners arrived; only when both are empty
                // does the empty view appear.
                if ((videoList!=null && videoList.size()!=0) || (bannerList!=null && bannerList.size()!=0)) {
                    emptyLayout.showContent();
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                // Failures of the cached attempt are ignored, so a missing cache entry does not
                // show an error before the network result comes in.
                if (!isCached) {
                    emptyLayout.showEmptyOrError(code);
                    ToastUtil.showToast(msg);
                }
            }
            return false;
        }
    };

    /**加载更多**/
    JsonResponseCallback moreCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject jsonObject, int code, String msg, int extra, boolean isCached) {
            refreshLayout.refreshComplete();
            // Unlike jsonCallback, this appends to videoList and leaves the banners and games
            // alone.
            if (code == 200 && jsonObject != null) {
                JSONArray videoJsons = jsonObject.optJSONArray("list");
                if (videoJsons!=null && videoJsons.length()>0) {
                    for (int i = 0; i < videoJsons.length(); i++) {
                        videoList.add(new Gson().fromJson(videoJsons.optJSONObject(i).toString(), Video.class));
                    }
                }
                videoAdapter.notifyDataSetChanged();
                // More can be loaded only when this response held a full page of 10 videos; a
                // shorter or empty page ends loading.
                if (videoJsons!=null && videoJsons.length() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }
            } else {
                // The page was not loaded, so the next scroll to the end asks for it again.
                loadMoreContainer.loadMoreFinish(false, true);
                ToastUtil.showToast(msg);
            }
            return false;
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // position is used directly as an index into videoList, so the adapter must report
        // positions counted from the first video.
        Video video = videoList.get(position);
        if (video != null) {
            playingView = (NoneVideoView) view.findViewById(R.id.video_view);
            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
            // The current playback position travels with the Video object, so the next activity
            // can continue from it; it comes back later as the EVENT_CONTINUE_PLAY argument.
            video.setPosition(playingView.getCurrentPositionWhenPlaying());
            intent.putExtra("video_object", video);
            startActivity(intent);
        }
    }

    @Override
    public void onVideoClick(NoneVideoView videoView, Video data) {
        playingView = videoView;
        Intent intent = new Intent(getActivity(), VideoRelateActivity.class);
        data.setPosition(videoView.getCurrentPositionWhenPlaying());
        intent.putExtra("video_object", data);
        startActivity(intent);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling down is allowed only when the list itself is scrolled to its top, checked on
        // recyclerView rather than on the content view passed in.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        pageOffset = 0;
        // Pull-to-refresh always starts again at offset 0 and goes through jsonCallback, which
        // clears the old data.
        API_Home.ins().getHomePage(HOME_TAG, UserManager.getInstance().getUid(), pageOffset, PAGE_SIZE, CacheMode.DEFAULT, jsonCallback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The offset is the number of videos held so far; e.g. after one full page it is 10, so
        // the server is asked for items from 10 onward.
        pageOffset = videoList.size();
        API_Home.ins().getHomePage(HOME_TAG, UserManager.getInstance().getUid(), pageOffset, PAGE_SIZE, CacheMode.DEFAULT, moreCallback);
    }

    /**列表滑动距离**/
    public int getScrollOffset() {
        // The offset is estimated by taking the first visible row's height for every row above it:
        // pos * height - top. E.g. pos 0 with top -150 gives 150; pos 2, height 600, top -100
        // gives 1300. It returns 0 if that row has no view.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int pos = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(pos);
        if (firstVisibleChildView == null)
            return 0;
        int itemHeight = firstVisibleChildView.getHeight();
        return pos * itemHeight - firstVisibleChildView.getTop();
    }

    private void setStatusBarDark(boolean dark) {
        // Runs only on KitKat or later, and then only on MIUI 6+, Flyme 4+ or Android M+; on other
        // systems the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (SystemBarHelper.isMIUI6Later() || SystemBarHelper.isFlyme4Later() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            SystemBarHelper.setStatusBarDarkMode(getActivity(), dark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and later, "dark" adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark
                // icons over the white title bar; "light" leaves that flag out. Both keep the
                // layout fullscreen behind the status bar.
                int visibilityFlags = dark?(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR):
                        (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(visibilityFlags);
            } else {
                // Below M, only the helper's dark mode and an immersive bar with colour 0 are
                // applied.
                SystemBarHelper.immersiveStatusBar(getActivity(), 0);
            }
        }
    }

    /**设置标题栏状态**/
    public void syncStatusBar() {
        // Uses the same offset rule as onScrolled and always applies the state, without the change
        // check and without touching the alpha values.
        int scrollY = getScrollOffset();
        if (scrollY <= fadeDistance) {
            float alpha = (float) scrollY / (float) fadeDistance;
            if (alpha < 0) alpha = 0;
            if (alpha == 0) {
                setStatusBarDark(false);
                statusBarDark = false;
            } else {
                setStatusBarDark(true);
                statusBarDark = true;
            }
        } else {
            setStatusBarDark(true);
            statusBarDark = true;
        }
    }

    /**recycleview自动播放视频**/
    public void autoPlayVideo() {
        // A negative play position means nothing is playing, so the visible video is simply
        // started.
        if (GSYVideoManager.instance().getPlayPosition() >= 0) {
            //当前播放的位置
            final int position = GSYVideoManager.instance().getPlayPosition() + 1;
            View visibleItem = layoutManager.findViewByPosition(position);
            // The playing row is no longer laid out, so every player is stopped, that row is
            // rebound, and 100 ms later the visible video starts.
            if (visibleItem == null) {
                //释放所有
                GSYVideoPlayer.releaseAllVideos();
                videoAdapter.notifyItemChanged(position);
                new WeakHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playCurrentVisible();
                    }
                }, 100);
            } else {
                final NoneVideoView gsyVideoPlayer = (NoneVideoView) visibleItem.findViewById(R.id.video_view);
                if (gsyVideoPlayer != null) {
                    Rect rect = new Rect();
                    gsyVideoPlayer.getLocalVisibleRect(rect);
                    // Visible height counts only when the local visible rect has non-negative
                    // edges, otherwise 0; the same rule is used in playCurrentVisible.
                    int visibleHeight = rect.bottom >= 0 && rect.top >= 0 ? rect.bottom - rect.top : 0; // 可见高度
                    // The playing video is the top row and shows at most playMinHeight (e.g. 360
                    // of 540 px), so playback moves to the row below. This applies only when the
                    // player's tag is "VideoListAdapter".
                    if (position == firstVisiblePosition && visibleHeight <= playMinHeight && GSYVideoManager.instance().getPlayTag().equals("VideoListAdapter")) {
                        GSYVideoPlayer.releaseAllVideos();
                        videoAdapter.notifyItemChanged(position);
                        new WeakHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View nextItem = layoutManager.findViewByPosition(firstVisiblePosition + 1);
                                NoneVideoView nextPlayer = nextItem == null ? null : (NoneVideoView) nextItem.findViewById(R.id.video_view);
                                if (nextPlayer != null) {
                                    nextPlayer.startPlayLogic();
                                }
                            }
                        }, 100);
                    } else if (position == lastVisiblePosition && visibleHeight <= playMinHeight && GSYVideoManager.instance().getPlayTag().equals("VideoListAdapter")) {
                        GSYVideoPlayer.releaseAllVideos();
                        videoAdapter.notifyItemChanged(position);
                        new WeakHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View previousItem = layoutManager.findViewByPosition(lastVisiblePosition - 1);
                                NoneVideoView previousPlayer = previousItem == null ? null : (NoneVideoView) previousItem.findViewById(R.id.video_view);
                                if (previousPlayer != null) {
                                    previousPlayer.startPlayLogic();
                                }
                            }
                        }, 100);
                    } else if ((position > firstVisiblePosition && position < lastVisiblePosition) || (position == firstVisiblePosition && visibleHeight > playMinHeight) || (position == lastVisiblePosition && visibleHeight > playMinHeight)) {
                        //当前正在播放的位置
                    } else {
                        //释放所有
                        GSYVideoPlayer.releaseAllVideos();
                        videoAdapter.notifyItemChanged(position);
                        new WeakHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playCurrentVisible();
                            }
                        }, 100);
                    }
                }
            }
        } else {
            playCurrentVisible();
        }
    }

    //播放当前可见的视频
    private void playCurrentVisible() {
        // The first visible layout position may be the header, which has no video_view; that case
        // falls through to the next row.
        NoneVideoView playerView = (NoneVideoView) layoutManager.findViewByPosition(firstVisiblePosition).findViewById(R.id.video_view);
        if (playerView == null) {
            View nextItem = layoutManager.findViewByPosition(firstVisiblePosition + 1);
            playerView = nextItem == null ? null : (NoneVideoView) nextItem.findViewById(R.id.video_view);
            Rect rectTemp = new Rect();
            if (playerView != null) playerView.getLocalVisibleRect(rectTemp);
            int visibleHeight = rectTemp.bottom >= 0 && rectTemp.top >= 0 ? rectTemp.bottom - rectTemp.top : 0; // 可见高度
            // When the first row is not a video, the next row starts only if it is fully visible,
            // i.e. at least videoItemHeight tall on screen.
            if (visibleHeight >= videoItemHeight && playerView != null) {
                playerView.startPlayLogic();
            }
        } else {
            Rect rect = new Rect();
            playerView.getLocalVisibleRect(rect);
            int visibleHeight = rect.bottom >= 0 && rect.top >= 0 ? rect.bottom - rect.top : 0; // 可见高度
            // A first row showing more than two thirds of its height plays; otherwise the row
            // below it is started without a visibility check.
            if (visibleHeight > playMinHeight) {
                playerView.startPlayLogic();
            } else {
                playerView = (NoneVideoView) layoutManager.findViewByPosition(firstVisiblePosition + 1).findViewById(R.id.video_view);
                if (playerView != null) {
                    playerView.startPlayLogic();
                }
            }
        }
    }
}
