/*
 * Shows the signed-in user's collected videos in a pull-to-refresh list that loads 20 rows per
 * request, and lets the user check rows and delete them from the collection. Two callbacks share
 * the videos list and offset. refreshCallback replaces the list from row 0; the first load,
 * pull-down, the empty-page button, a successful delete and collection-changed events all use it.
 * loadMoreCallback appends the next page, starting at the current row count. Edit mode is held by
 * the adapter, and the selection is kept twice: as each Video's checked flag and as vid strings in
 * selectedIds, which the selection paths update together with the Select and Delete labels.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_Video;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.CollectionAdapter;
import com.aldano.gamevideo.util.ToastUtil;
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
 * 描述: 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, PtrHandler {

    private static final String TAG = "MyCollectionActivity";
    /**
     * Rows asked for per request. A refresh that yields exactly this many rows, or a load-more
     * page of this length, takes the branch the code marks as having more data.
     */
    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;
    private Button editButton;
    private RelativeLayout bottomLayout;
    private TextView selectText, deleteText;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private WrapRecyclerView recyclerView;
    private EmptyLayout emptyLayout;
    private CollectionAdapter adapter;

    private List<Video> videos;// 收藏视频列表
    /**
     * Vid of each checked row as a string, in the order the rows were checked. It feeds the delete
     * request and the count shown on the Delete label.
     */
    private List<String> selectedIds;// 选择视频id列表
    /**
     * Start row of the last list request: 0 for a refresh, the current row count for a load-more.
     */
    private int offset = 0;
    /**
     * Comma-joined ids of the last delete request.
     */
    private String deleteIds = "";// 要删除的视频id集合

    public static void start(Context context) {
        Intent intent = new Intent(context, MyCollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collection;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        editButton = (Button) findViewById(R.id.btn_edit);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        loadMoreContainer = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        recyclerView = (WrapRecyclerView) findViewById(R.id.rv_collection);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        selectText = (TextView) findViewById(R.id.tv_select);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        emptyLayout = new EmptyLayout(this, refreshLayout);
        emptyLayout.showLoading();
        emptyLayout.setEmptyText(getString(R.string.empty_collection));
        refreshLayout.setPtrHandler(this);
        loadMoreContainer.useDefaultFooter(View.GONE);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(this);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        // Retry from the empty or error page: it reloads from the first row and shows the loading
        // state until refreshCallback answers.
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offset = 0;
                emptyLayout.showLoading();
                API_Video.ins().getCollectVideos(TAG, UserManager.getInstance().getUid(), offset, PAGE_SIZE, refreshCallback);
            }
        });
        // Removed again in onDestroy with the same code and listener.
        EventManager.ins().registListener(EventCodes.EVENT_COLLECTION_CHANGED, collectListener);
    }

    @Override
    public void initData() {
        // The lists are created only once and cleared on later calls, so each field keeps the same
        // list object across calls.
        if (selectedIds == null)
            selectedIds = new ArrayList<>();
        if (videos == null) videos = new ArrayList<>();
        else videos.clear();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new CollectionAdapter(this, videos);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The first page is fetched from row 0 through refreshCallback, which fills the list and
        // chooses between the content and the empty page.
        API_Video.ins().getCollectVideos(TAG, UserManager.getInstance().getUid(), 0, PAGE_SIZE, refreshCallback);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back leaves edit mode, empties the selection and unchecks every row
        // instead of closing the screen.
        if (adapter != null && adapter.getEditMode()) {
            resetEditState();
            clearCheckedVideos();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests sent under this screen's TAG and removes the listener registered in
        // initView.
        HttpUtils.ins().cancelTag(TAG);
        EventManager.ins().removeListener(EventCodes.EVENT_COLLECTION_CHANGED, collectListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_edit:
                toggleEditMode();
                break;
            case R.id.tv_select:
                // The label itself carries the state. While it reads the Select text, a tap
                // selects all rows; once it has been switched to the cancel text, a tap clears the
                // selection.
                if (selectText.getText().toString().trim().equals(getString(R.string.action_select))) {
                    selectAll();
                } else {
                    cancelSelection();
                }
                break;
            case R.id.tv_delete:
                deleteSelected();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        Video video = videos.get(position);
        if (video != null) {
            // In edit mode a tap toggles the row's check flag and its vid in selectedIds together.
            // Outside edit mode it opens the video's detail screen.
            if (adapter.getEditMode()) {
                if (video.isChecked()) {
                    video.setChecked(false);
                    selectedIds.remove(String.valueOf(video.getVid()));
                } else {
                    video.setChecked(true);
                    selectedIds.add(String.valueOf(video.getVid()));
                }
                // The Delete label shows the count: three checked rows give the delete text
                // followed by " (3)" in purple. With none checked it falls back to the grey plain
                // text.
                if (selectedIds.size() > 0) {
                    deleteText.setTextColor(ContextCompat.getColor(this, R.color.def_purple_color));
                    deleteText.setText(getString(R.string.action_delete) + " (" + selectedIds.size() + ")");
                } else {
                    deleteText.setTextColor(ContextCompat.getColor(this, R.color.black_30));
                    deleteText.setText(getString(R.string.action_delete));
                }
                // When every loaded row is checked (for example 20 of 20), the Select label
                // switches to its cancel text, so the next tap on it clears the selection.
                if (selectedIds.size() == videos.size()) {
                    selectText.setText(getString(R.string.action_select_cancel));
                } else {
                    selectText.setText(getString(R.string.action_select));
                }
                adapter.notifyItemChanged(position);// 刷新指定位置
            } else {
                // The detail screen receives a new Video that holds only the vid and play URL of
                // the tapped row.
                Video detailVideo = new Video();
                detailVideo.setVid(video.getVid());
                detailVideo.setPlayUrl(video.getPlayUrl());
                VideoDetailActivity.start(this, detailVideo);// 进入视频详情
            }
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is allowed only when PtrDefaultHandler judges that the recycler view itself
        // can be pulled down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        offset = 0;
        API_Video.ins().getCollectVideos(TAG, UserManager.getInstance().getUid(), offset, PAGE_SIZE, refreshCallback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The next page starts right after the rows already held. For example, 20 loaded rows give
        // offset 20 and a request for rows 20 to 39.
        offset = videos.size();
        API_Video.ins().getCollectVideos(TAG, UserManager.getInstance().getUid(), offset, PAGE_SIZE, loadMoreCallback);
    }

    /**
     * 重置编辑状态
     */
    private void resetEditState() {
        // Leaves edit mode in the UI and empties selectedIds, but keeps each row's check flag;
        // both callers follow it with clearCheckedVideos.
        selectedIds.clear();
        deleteText.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        deleteText.setText(getString(R.string.action_delete));
        selectText.setText(getString(R.string.action_select));
        editButton.setText(getString(R.string.action_edit));
        backButton.setVisibility(View.VISIBLE);
        adapter.setEditMode(false);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * 清除视频选择状态
     */
    private void clearCheckedVideos() {
        // Unchecks every row and redraws the whole list; selectedIds is not touched here.
        for (int i = 0; i < videos.size(); i++) {
            videos.get(i).setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 取消选择
     */
    private void cancelSelection() {
        // Clears the selection while staying in edit mode. The rows, selectedIds and both labels
        // go back to their unselected look.
        for (int i = 0; i < videos.size(); i++) {
            videos.get(i).setChecked(false);
        }
        adapter.notifyDataSetChanged();
        selectedIds.clear();
        deleteText.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        deleteText.setText(getString(R.string.action_delete));
        selectText.setText(getString(R.string.action_select));
    }

    /**
     * 切换编辑模式
     */
    public void toggleEditMode() {
        // Does nothing while the list is empty, so edit mode can be entered only when there is at
        // least one row.
        if (videos != null && videos.size() > 0) {
            if (adapter.getEditMode()) {// 已经处于编辑状态，干掉编辑
                resetEditState();
                clearCheckedVideos();
            } else {
                editButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                editButton.setText(getString(R.string.action_cancel));
                adapter.setEditMode(true);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Runs only when not every row is already in selectedIds. It rebuilds the id list from
        // scratch, so no vid is added twice.
        if (selectedIds.size() != videos.size()) {
            selectedIds.clear();
            for (int i = 0; i < videos.size(); i++) {
                Video video = videos.get(i);
                video.setChecked(true);
                selectedIds.add(String.valueOf(video.getVid()));
            }
            adapter.notifyDataSetChanged();
            deleteText.setTextColor(ContextCompat.getColor(this, R.color.def_purple_color));
            deleteText.setText(getString(R.string.action_delete) + "(" + selectedIds.size() + ")");
            selectText.setText(getString(R.string.action_select_cancel));
        }
    }

    /**
     * 删除选中的视频
     */
    public void deleteSelected() {
        // With nothing selected, only a toast is shown and no request is sent.
        if (selectedIds == null || selectedIds.size() == 0) {
            ToastUtil.showToast(getString(R.string.empty_delete_video));
            return;
        }
        deleteIds = joinSelectedIds();
        deleteCollection(deleteIds);
    }


    /**
     * 拼接选中的视频id
     *
     * @return 逗号分隔的视频id
     */
    private String joinSelectedIds() {
        // Ids are joined in selection order: ["3", "8", "15"] gives "3,8,15".
        String deleteIds = "";
        for (int i = 0; i < selectedIds.size(); i++) {
            if (i == 0) {
                deleteIds = selectedIds.get(0);
            } else {
                deleteIds = deleteIds + "," + selectedIds.get(i);
            }
        }
        return deleteIds;
    }

    /**
     * 删除收藏
     *
     * @param vids 需要删除的视频id，逗号分隔
     */
    private void deleteCollection(String vids) {
        API_Video.ins().deleteCollection(TAG, UserManager.getInstance().getUid(), vids, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errno, String msg, int extra, boolean isCache) {
                // On code 200 the screen leaves edit mode and reloads from row 0. The row check
                // flags are cleared by that reload, because refreshCallback calls cancelSelection.
                // Any other code only shows the server message and keeps the selection and edit
                // mode.
                if (errno == 200) {
                    offset = 0;
                    if (selectedIds != null) {
                        selectedIds.clear();
                    }
                    editButton.setText(getString(R.string.action_edit));
                    backButton.setVisibility(View.VISIBLE);
                    adapter.setEditMode(false);
                    bottomLayout.setVisibility(View.GONE);
                    deleteText.setTextColor(ContextCompat.getColor(MyCollectionActivity.this, R.color.black_30));
                    deleteText.setText(getString(R.string.action_delete));
                    selectText.setText(getString(R.string.action_select));
                    API_Video.ins().getCollectVideos(TAG, UserManager.getInstance().getUid(), offset, PAGE_SIZE, refreshCallback);
                } else {
                    ToastUtil.showToast(msg);
                }
                return false;
            }
        });
    }

    /**
     * 获取收藏视频列表
     */
    JsonResponseCallback refreshCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject response, int errno, String msg, int extra, boolean isCache) {
            // Ends the pull-down animation whether or not the request succeeded.
            MyCollectionActivity.this.refreshLayout.refreshComplete();
            if (errno == 200 && response != null) {// 获取数据成功
                if (videos != null) {
                    videos.clear();
                }
                // The new rows come unchecked, so no selection from the old rows is kept.
                cancelSelection();
                // Gson turns each item of the list array into a Video. A missing or empty array
                // leaves the list empty.
                JSONArray vArray = response.optJSONArray("list");
                if (vArray != null && vArray.length() > 0) {
                    for (int i = 0; i < vArray.length(); i++) {
                        Video video = new Gson().fromJson(vArray.optJSONObject(i).toString(), Video.class);// 解析json对象
                        videos.add(video);
                    }
                }
                adapter.notifyDataSetChanged();
                // The test uses the row count after the refresh. 20 rows take the more-data
                // branch. Fewer than 6 (for example 4) take the branch whose first argument is
                // true. 6 to 19 (for example 12) take the no-more-data branch.
                if (videos.size() == PAGE_SIZE) {// 达到一页，还有数据
                    loadMoreContainer.loadMoreFinish(false, true);
                } else if (videos.size() < 6) {// 小于6条,没有足够的数据填满页面
                    loadMoreContainer.loadMoreFinish(true, false);
                } else {// 返回数据小于LIMIT,已经没更多数据
                    loadMoreContainer.loadMoreFinish(false, false);
                }
                if (videos.size() > 0) {// 收藏视频列表大于0，显示正常页面
                    emptyLayout.showContent();
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                // On failure the old rows stay in the list, and EmptyLayout picks its page from
                // errno.
                emptyLayout.showEmptyOrError(errno);
            }
            return false;
        }
    };

    /**
     * 获取更多分页视频数据
     */
    JsonResponseCallback loadMoreCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject response, int errno, String msg, int extra, boolean isCache) {
            MyCollectionActivity.this.refreshLayout.refreshComplete();
            if (errno == 200 && response != null) {// 返回数据成功
                // Rows from this page are appended after the existing ones.
                JSONArray jsonArray = response.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Video video = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), Video.class);
                        videos.add(video);
                    }
                    // Here the page length, not the total, decides: a page of 20 takes the
                    // more-data branch, while a page of 7 ends paging.
                    if (jsonArray.length() == PAGE_SIZE) {// 达到一页，还有数据
                        loadMoreContainer.loadMoreFinish(false, true);
                    } else {// 返回数据小于LIMIT,已经没更多数据
                        loadMoreContainer.loadMoreFinish(false, false);
                    }
                } else {// 没有更多数据
                    loadMoreContainer.loadMoreFinish(false, false);
                }
                adapter.notifyDataSetChanged();
            } else {
                // The page is still wanted, so the next scroll to the end asks for it again.
                loadMoreContainer.loadMoreFinish(false, true);
                ToastUtil.showToast(msg);
            }
            return false;
        }
    };

    /**
     * 收藏改变事件监听
     */
    EventListener collectListener = new EventListener() {

        @Override
        public void handleMessage(int action, int arg1, int arg2, Object obj) {
            switch (action) {
                case EventCodes.EVENT_COLLECTION_CHANGED:// 收藏列表改变
                    // A collection change reported through EventManager reloads the list from row
                    // 0, replacing every loaded page.
                    offset = 0;
                    API_Video.ins().getCollectVideos(TAG, UserManager.getInstance().getUid(), offset, PAGE_SIZE, refreshCallback);
                    break;
            }
        }
    };

}
