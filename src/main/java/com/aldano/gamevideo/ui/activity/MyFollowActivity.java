/*
 * Lists the users followed by the user whose uid arrives in the start intent, in a pull-to-refresh
 * list that loads 20 users per request; tapping a row opens that user's personal page.
 * refreshCallback replaces the shared users list from row 0; the first load, pull-down, the
 * empty-page button and follow-changed events all use it. loadMoreCallback appends the next page,
 * starting at the current row count. Whether the list belongs to the signed-in user is worked out
 * in initData, and the result picks both the title and the flag given to the adapter.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.FollowUserAdapter;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 我的关注
 */
public class MyFollowActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, PtrHandler {

    private static final String TAG = "MyFollowActivity";
    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;
    private TextView titleText;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private WrapRecyclerView recyclerView;
    private EmptyLayout emptyLayout;
    private FollowUserAdapter adapter;

    private List<User> users;
    /**
     * Uid of the user whose follow list is shown, read from the "uid" extra that start sets.
     */
    private String uid;
    /**
     * Reset to 0 on pull-down and set to the row count on load-more; the other refresh paths pass
     * 0 without touching it.
     */
    private int offset = 0;

    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, MyFollowActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_follow;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        loadMoreContainer = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        recyclerView = (WrapRecyclerView) findViewById(R.id.rv_user);
        refreshLayout.setPtrHandler(this);
        loadMoreContainer.useDefaultFooter(View.GONE);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(this);
        backButton.setOnClickListener(this);
        emptyLayout = new EmptyLayout(this, refreshLayout);
        // Retry from the empty or error page: it shows loading and fetches the first page again.
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                API_User.ins().getFollowList(TAG, UserManager.getInstance().getUid(),
                        uid, 0, PAGE_SIZE, refreshCallback);
            }
        });
        // Removed again in onDestroy.
        EventManager.ins().registListener(EventCodes.EVENT_FOLLOW_CHANGED, eventListener);
    }

    @Override
    public void initData() {
        uid = getIntent().getStringExtra("uid");
        if (users == null) users = new ArrayList<>();
        // The same uid comparison chooses the title here and the owner flag passed to the adapter
        // below. TextUtils.equals also accepts a missing (null) uid extra without throwing.
        if (TextUtils.equals(uid, UserManager.getInstance().getUid())) {
            titleText.setText(getString(R.string.follow_title));
        } else {
            titleText.setText(getString(R.string.follow_title_other));
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new FollowUserAdapter(this, users, TextUtils.equals(uid, UserManager.getInstance().getUid()));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        emptyLayout.showLoading();
        // Both the signed-in uid and the viewed uid are sent, and the first page starts at row 0.
        API_User.ins().getFollowList(TAG, UserManager.getInstance().getUid(),
                uid, 0, PAGE_SIZE, refreshCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests sent under this screen's TAG and removes the event listener
        // registered in initView.
        HttpUtils.ins().cancelTag(TAG);
        EventManager.ins().removeListener(EventCodes.EVENT_FOLLOW_CHANGED, eventListener);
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
    public void onItemClick(View view, int position, long id) {
        User user = users.get(position);
        if (user != null) {// 打开用户个人主页
            // The tapped User object itself is handed to the personal page.
            PersonalActivity.start(this, user);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        offset = 0;
        API_User.ins().getFollowList(TAG, UserManager.getInstance().getUid(),
                uid, offset, PAGE_SIZE, refreshCallback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // For example, 40 users held give offset 40, which asks for rows 40 to 59.
        offset = users.size();
        API_User.ins().getFollowList(TAG, UserManager.getInstance().getUid(),
                uid, offset, PAGE_SIZE, loadMoreCallback);
    }

    /**
     * 用户关注关系改变事件通知
     */
    EventListener eventListener = new EventListener() {

        @Override
        public void handleMessage(int action, int arg1, int arg2, Object obj) {
            switch (action) {
                case EventCodes.EVENT_FOLLOW_CHANGED:// 关注关系改变
                    // A follow change reloads from row 0 without resetting offset; onLoadMore
                    // recomputes offset from the row count in any case.
                    API_User.ins().getFollowList(TAG, UserManager.getInstance().getUid(),
                            uid, 0, PAGE_SIZE, refreshCallback);
                    break;
            }
        }
    };

    // 下拉刷新关注用户列表回调
    JsonResponseCallback refreshCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject response, int errno, String msg, int extra, boolean isCache) {
            // Ends the pull-down animation whether or not the request succeeded.
            MyFollowActivity.this.refreshLayout.refreshComplete();
            if (errno == 200 && response != null) {// 获取关注用户列表成功
                if (users != null) {
                    users.clear();
                }
                JSONArray uArray = response.optJSONArray("list");
                if (uArray != null && uArray.length() > 0) {
                    for (int i = 0; i < uArray.length(); i++) {
                        User user = new Gson().fromJson(uArray.optJSONObject(i).toString(), User.class);// 解析json数组
                        users.add(user);
                    }
                }
                adapter.notifyDataSetChanged();
                // The test uses the row count after the refresh. 20 users take the more-data
                // branch. Fewer than PAGE_SIZE / 2 = 10 (for example 7) take the branch whose
                // first argument is true. 10 to 19 (for example 15) end paging.
                if (users.size() == PAGE_SIZE) {// 达到一页，还有数据
                    loadMoreContainer.loadMoreFinish(false, true);
                } else if (users.size() < PAGE_SIZE / 2) {// 小于LIMIT/2,没有足够的数据填满页面
                    loadMoreContainer.loadMoreFinish(true, false);
                } else {// 返回数据小于LIMIT,已经没更多数据
                    loadMoreContainer.loadMoreFinish(false, false);
                }
                if (users.size() > 0) {// 关注用户列表大于0，显示正常页面
                    emptyLayout.showContent();
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                // On failure the old rows stay, and EmptyLayout picks its page from errno.
                emptyLayout.showEmptyOrError(errno);
            }
            return false;
        }
    };

    // 分页加载用户列表数据回调
    JsonResponseCallback loadMoreCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject response, int errno, String msg, int extra, boolean isCache) {
            MyFollowActivity.this.refreshLayout.refreshComplete();
            if (errno == 200 && response != null) {// 获取数据成功
                JSONArray uArray = response.optJSONArray("list");
                if (uArray != null && uArray.length() > 0) {
                    for (int i = 0; i < uArray.length(); i++) {
                        User user = new Gson().fromJson(uArray.optJSONObject(i).toString(), User.class);// 解析json数组
                        users.add(user);
                    }
                    adapter.notifyDataSetChanged();
                    // Here the page length decides: a full page of 20 keeps paging, while a
                    // shorter page ends it.
                    if (uArray.length() == PAGE_SIZE) {// 达到一页，还有数据
                        loadMoreContainer.loadMoreFinish(false, true);
                    } else {// 返回数据小于LIMIT,已经没更多数据
                        loadMoreContainer.loadMoreFinish(false, false);
                    }
                } else {// 没有更多数据
                    loadMoreContainer.loadMoreFinish(false, false);
                }
            } else {
                // The page is still wanted, so the next scroll to the end asks for it again.
                loadMoreContainer.loadMoreFinish(false, true);
            }
            return false;
        }
    };

}
