/*
 * Shows another user's profile: a PersonalView header with the user's details above a list of that
 * user's videos, loaded in pages of PAGE_SIZE. initData sends a user-info request and a first-page
 * request for the User passed in the intent. userInfoCallback fills the header, videosCallback
 * replaces the list and starts playback in the view at position 0, and moreVideosCallback appends
 * later pages. While scrolling, the title fades in over the first HEADER_HEIGHT_DP of offset, and
 * a header video click scrolls to list position 1 with a short animated finish. Playback is
 * paused, resumed and released with the activity's lifecycle through GSYVideoManager.
 */
package com.aldano.gamevideo.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.FilterManager;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.api.API_Video;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.VideoAdapter;
import com.aldano.gamevideo.ui.view.PersonalView;
import com.aldano.gamevideo.ui.widget.video.NoneVideoView;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.WeakHandler;
import com.aldano.library.util.PhoneUtil;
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
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 */

public class PersonalActivity extends BaseActivity implements PersonalView.VideoClickListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, PtrHandler {

    /**
     * Tag on every request sent here, so onDestroy can cancel them together.
     */
    private static final String TAG = "PersonalActivity";
    private static final int PAGE_SIZE = 20;
    /**
     * Scroll distance, in dp, over which the title fades from transparent to opaque.
     */
    private static final int HEADER_HEIGHT_DP = 100;

    private ImageButton backButton;
    private TextView titleText;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private WrapRecyclerView recyclerView;
    private PersonalView headView;
    private VideoAdapter adapter;
    private List<Video> videoList;
    private LinearLayoutManager layoutManager;

    private User user;
    /**
     * HEADER_HEIGHT_DP converted to pixels for this screen.
     */
    private int headerThreshold;
    private int offset = 0;
    /**
     * First visible position, refreshed on every scroll event.
     */
    private int firstVisiblePos;
    /**
     * Position that a deferred scroll should bring to the top once it is laid out.
     */
    private int scrollTarget;
    /**
     * Set when the target was below the screen, so the next scroll event finishes the move.
     */
    private boolean pendingScroll;

    public static void start(Context context,User user){
        // Opening a profile from a profile closes the current one first, so profiles replace each
        // other instead of stacking.
        if(context instanceof PersonalActivity){
            ((PersonalActivity) context).finish();
        }
        Intent intent = new Intent(context,PersonalActivity.class);
        intent.putExtra("user_obj",user);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        loadMoreContainer = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        recyclerView = (WrapRecyclerView) findViewById(R.id.rv_video);

        // The header is inflated without a parent and added to the list, so it scrolls away with
        // the videos.
        headView = (PersonalView) LayoutInflater.from(this).inflate(R.layout.view_user_head, null);
        headView.setOnVideoClickListener(this);
        recyclerView.addHeaderView(headView);

        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(this);

        loadMoreContainer.useDefaultFooter(View.GONE);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(this);

        backButton.setOnClickListener(this);

        headerThreshold = PhoneUtil.dipToPixel(HEADER_HEIGHT_DP,this);
        // The user is read from the extra put by start; if it is missing, initData sends no
        // requests and the list stays empty.
        user = (User) getIntent().getSerializableExtra("user_obj");
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        loadMoreContainer.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                int scrollOffset = getScrollOffset();
                // Within the threshold, alpha follows the offset linearly: with a 300 px
                // threshold, an offset of 150 gives 0.5. Past the threshold, the title is set
                // fully opaque once.
                if(scrollOffset <= headerThreshold){
                    float alpha = (float) scrollOffset / headerThreshold;
                    titleText.setAlpha(alpha);
                }else{
                    float alpha = titleText.getAlpha();
                    if(alpha < 1){
                        titleText.setAlpha(1);
                    }
                }

                // A jump that brought the target onto the screen is finished here. The target's
                // child index is its distance from the first visible position, and the list is
                // then scrolled by that child's top so the target lands at the top edge.
                if(pendingScroll){
                    pendingScroll = false;
                    int distance = scrollTarget - firstVisiblePos;
                    // Skips the finish if the target is still off screen.
                    if(distance >= 0 && distance < PersonalActivity.this.recyclerView.getChildCount()){
                        int offset = PersonalActivity.this.recyclerView.getChildAt(distance).getTop();
                        animateScrollTo(offset);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        if(videoList == null){
            videoList = new ArrayList<>();
        }
        adapter  =new VideoAdapter(this,videoList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        if(user != null){
            titleText.setText(user.getNickname());
            // The title starts transparent and only appears as the list scrolls.
            titleText.setAlpha(0);
            // Both requests go out together; their replies may arrive in either order, since each
            // callback updates separate views.
            API_User.ins().getUserInfo(TAG, UserManager.getInstance().getUid(),user.getUid(),userInfoCallback);
            API_Video.ins().getMyVideos(TAG,user.getUid(),0,PAGE_SIZE,videosCallback);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long itemId) {
        Video video = videoList.get(position);
        if(video != null){
            VideoDetailActivity.start(this,video);
        }
    }

    @Override
    public void onVideoClick() {
        // The header's video click always scrolls to list position 1.
        scrollToVideo(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is resumed and paused together with the activity.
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
        // Releases all players and the filter manager, then cancels requests tagged TAG so no
        // callback runs on a destroyed screen.
        GSYVideoPlayer.releaseAllVideos();
        FilterManager.getInstance().release();
        HttpUtils.ins().cancelTag(TAG);
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh asks from index 0, and videosCallback replaces the list.
        offset = 0;
        if(user != null){
            API_Video.ins().getMyVideos(TAG,user.getUid(),0,PAGE_SIZE,videosCallback);
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The next page starts after the loaded items: with 20 videos held, offset is 20.
        offset = videoList.size();
        if(user != null){
            API_Video.ins().getMyVideos(TAG,user.getUid(),offset,PAGE_SIZE,moreVideosCallback);
        }
    }

    // 获取ScrollY距离的方法
    public int getScrollOffset() {
        // Estimates the vertical scroll distance as if every row were as tall as the first visible
        // one. For example, position 2 with a 300 px row whose top is at -50 gives 2 × 300 + 50 =
        // 650.
        LinearLayoutManager linearLayoutManager=(LinearLayoutManager)recyclerView.getLayoutManager();
        int position = linearLayoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = linearLayoutManager.findViewByPosition(position);
        // Before any row is laid out there is no view, and the offset counts as 0.
        if(firstVisiableChildView==null){
            return 0;
        }
        int itemHeight = firstVisiableChildView.getHeight();
        return (position)*itemHeight - firstVisiableChildView.getTop();
    }

    private void scrollToVideo(int position){
        // There are three cases. A target at or above the first visible row is jumped to directly.
        // One already on screen is reached by animating its child's top to the edge. One below the
        // screen is jumped to, and pendingScroll lets the next scroll event finish the move.
        scrollTarget = position;
        int index = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();
        System.out.println(index+"  "+lastIndex);
        if(position <= index){
            recyclerView.scrollToPosition(position);
        }else if(position <= lastIndex){
            // Child views are indexed from the first visible row, so the target's child index is
            // its position minus the first visible position.
            int top = recyclerView.getChildAt(position - index).getTop() ;
            animateScrollTo(top);
        }else{
            recyclerView.scrollToPosition(position);
            pendingScroll = true;
        }
    }

    /**
     * Last value applied by the running animation, shared across updates so each step scrolls only
     * by the difference.
     */
    int lastAnimValue = 0;
    private void animateScrollTo(int target){
        // Animates from 0 to target over 200 ms and scrolls by each step's increase: for 400 with
        // frames at 120 and 400, the list moves 120 and then 280.
        ValueAnimator animator = ValueAnimator.ofInt(target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                recyclerView.scrollBy(0,value - lastAnimValue);
                lastAnimValue = value;
            }
        });
        animator.start();
        animator.addListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reset at the end so the next animation starts counting from 0.
                lastAnimValue = 0;
            }
        });
    }

    // Callback
    JsonResponseCallback userInfoCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int retCode, String errMsg, int extra, boolean isCache) {
            if(retCode == 200 && json != null){
                // The header gets the parsed user with counts from "nums", which default to 0. If
                // "user" is missing, setData receives null and the counts are skipped.
                JSONObject obj = json.optJSONObject("user");
                User user = null;
                if(obj != null){
                    user = new Gson().fromJson(obj.toString(),User.class);
                    // The title switches to the nickname sent by the server.
                    titleText.setText(user.getNickname());
                }
                JSONObject nums = json.optJSONObject("nums");
                if(nums != null && user != null){
                    user.setAttentionNum(nums.optInt("attentionNum",0));
                    user.setVideoNum(nums.optInt("videoNum",0));
                }
                if(headView != null){
                    headView.setData(user);
                }
            }
            return false;
        }
    };

    JsonResponseCallback videosCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int retCode, String errMsg, int extra, boolean isCache) {
            // Stops the refresh indicator whatever the outcome.
            refreshLayout.refreshComplete();
            if(retCode == 200 && json != null){
                // The list is replaced, not appended, since this reply is page one.
                if(videoList != null){
                    videoList.clear();
                }
                JSONArray array = json.optJSONArray("list");
                if(array != null && array.length() > 0){
                    for(int i = 0;i<array.length();i++){
                        Video video =new Gson().fromJson(array.optJSONObject(i).toString(),Video.class);
                        videoList.add(video);
                    }
                }
                adapter.notifyDataSetChanged();

                // A full page of 20 keeps loading open. A page under 10, including an empty one,
                // passes true as the first argument. A page of 10 to 19, or a missing array,
                // closes loading with both arguments false.
                if(array != null && array.length() == PAGE_SIZE){
                    loadMoreContainer.loadMoreFinish(false,true);
                }else{
                    if(array !=null && array.length() < 10){
                        loadMoreContainer.loadMoreFinish(true, false);
                    }else{
                        loadMoreContainer.loadMoreFinish(false, false);
                    }
                }

                if(videoList != null && videoList.size() > 0){
                    // start the first item's video once the list has laid out
                    new WeakHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After the delay, looks up the view at position 0 and starts the
                            // player inside it if that view holds one with the video_view id.
                            if(layoutManager.findViewByPosition(0) != null){
                                NoneVideoView videoView = (NoneVideoView) layoutManager.findViewByPosition(0).findViewById(R.id.video_view);
                                if( videoView != null){
                                    videoView.startPlayLogic();
                                }
                            }
                        }
                    },100);
                }
            }else{
                // A failed reload shows the server message and leaves the old list in place.
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    JsonResponseCallback moreVideosCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int retCode, String errMsg, int extra, boolean isCache) {
            if(retCode == 200 && json != null){
                // Appends this page after what is already loaded.
                JSONArray array = json.optJSONArray("list");
                if(array != null && array.length() > 0){
                    for(int i = 0;i<array.length();i++){
                        Video video =new Gson().fromJson(array.optJSONObject(i).toString(),Video.class);
                        videoList.add(video);
                    }
                }
                adapter.notifyDataSetChanged();
                // Only a full page of 20 leaves loading open; shorter or missing pages close it.
                if(array != null && array.length() == PAGE_SIZE){
                    loadMoreContainer.loadMoreFinish(false,true);
                }else{
                    loadMoreContainer.loadMoreFinish(false, false);
                }

            }else{
                // The page is still wanted, so the next scroll to the end asks for it again.
                loadMoreContainer.loadMoreFinish(false,true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

}
