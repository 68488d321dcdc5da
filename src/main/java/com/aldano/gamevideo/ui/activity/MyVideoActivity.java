/*
 * Shows the signed-in user's own videos, fetched from the server in pages of PAGE_SIZE.
 * Pull-to-refresh, the empty-state button and a finished delete all reload from offset 0 through
 * refreshCallback, while scrolling to the end appends pages through loadMoreCallback. The edit
 * button puts the adapter into check mode and shows the bottom bar. In check mode, taps toggle
 * each Video's checked flag and mirror its vid in selectedVids, whose size drives the delete label
 * and the select-all label. Deleting sends the selected vids joined by commas, then leaves edit
 * mode and reloads.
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
import com.aldano.gamevideo.ui.adapter.VideoAdapter;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.JsonResponseCallback;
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
 * 我的视频
 */

public class MyVideoActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, PtrHandler {

    /**
     * Tag attached to every request sent here, so onDestroy can cancel them all at once.
     */
    private static final String TAG = "MyVideoActivity";
    /**
     * Items asked for per request; a reply of exactly this many is taken as a sign that more may
     * follow.
     */
    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;
    private Button editButton;
    private TextView selectText,deleteText;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private WrapRecyclerView recyclerView;
    private RelativeLayout bottomLayout;

    private VideoAdapter adapter;
    private EmptyLayout emptyLayout;
    private List<Video> videoList;
    /**
     * Start index of the last requested page: 0 for a reload, or the current list length for a
     * next page.
     */
    private int offset = 0;
    /**
     * Vids of the checked items as strings, in the order they were checked; its size is compared
     * with videoList's size to choose the select-all label.
     */
    private List<String> selectedVids;
    /**
     * Comma-joined form of selectedVids, kept from the last delete request.
     */
    private String selectedIds = "";

    public static void start(Context context) {
        Intent intent = new Intent(context, MyVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_video;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        editButton = (Button) findViewById(R.id.btn_edit);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        loadMoreContainer = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        recyclerView = (WrapRecyclerView) findViewById(R.id.rv_video);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        selectText = (TextView) findViewById(R.id.tv_select);
        deleteText = (TextView) findViewById(R.id.tv_delete);

        // The empty layout wraps the refresh layout and switches it between loading, content,
        // empty and error states.
        emptyLayout = new EmptyLayout(this, refreshLayout);
        emptyLayout.setEmptyText(getString(R.string.empty_my_video));

        refreshLayout.setPtrHandler(this);

        loadMoreContainer.useDefaultFooter(View.GONE);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(this);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty state restarts at page one and goes through
                // refreshCallback, which replaces the list.
                offset = 0;
                emptyLayout.showLoading();
                API_Video.ins().getMyVideos(TAG,
                        UserManager.getInstance().getUid(),
                        offset, PAGE_SIZE, refreshCallback);
            }
        });
    }

    @Override
    public void initData() {
        // Both lists are made once and reused, and videoList is emptied, so the adapter built
        // below shares the same list object that the callbacks fill.
        if (selectedVids == null) {
            selectedVids = new ArrayList<>();
        }

        if (videoList == null) {
            videoList = new ArrayList<>();
        } else {
            videoList.clear();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VideoAdapter(this, videoList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // The loading state stays until refreshCallback switches to content, empty or error.
        emptyLayout.showLoading();
        API_Video.ins().getMyVideos(TAG,
                UserManager.getInstance().getUid(),
                0, PAGE_SIZE, refreshCallback);

    }

    @Override
    public void onBackPressed() {
        // In check mode, back only leaves edit mode and clears the checks instead of closing the
        // screen.
        if (adapter != null && adapter.isCheckMode()) {
            exitEditMode();
            uncheckAll();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests carrying TAG, so none of their callbacks runs after the
        // views are gone.
        HttpUtils.ins().cancelTag(TAG);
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
                // The label's current text holds the state: while it reads action_select, a tap
                // checks every item; otherwise the tap clears the selection.
                if (selectText.getText().toString().trim().equals(
                        getString(R.string.action_select))) {
                    selectAll();
                } else {
                    clearSelection();
                }
                break;
            case R.id.tv_delete:
                deleteSelected();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        Video video = videoList.get(position);
        if (video == null) {
            return;
        }

        // In check mode a tap toggles the item's checked flag and adds or removes its vid, keeping
        // the flag and the list in step.
        if (adapter.isCheckMode()) {
            if (video.isChecked()) {
                video.setChecked(false);
                selectedVids.remove(String.valueOf(video.getVid()));
            } else {
                video.setChecked(true);
                selectedVids.add(String.valueOf(video.getVid()));
            }

            // With three checked items the delete label becomes the action_delete text plus " (3)"
            // in the purple color; at zero it returns to the plain grey text.
            if (selectedVids.size() > 0) {
                deleteText.setTextColor(ContextCompat.getColor(this, R.color.def_purple_color));
                deleteText.setText(getString(R.string.action_delete) + " ("
                        + selectedVids.size() + ")");
            } else {
                deleteText.setTextColor(ContextCompat.getColor(this, R.color.black_30));
                deleteText.setText(getString(R.string.action_delete));
            }

            // The select label flips to action_select_cancel only when every loaded item is
            // checked, for example 5 of 5.
            if (selectedVids.size() == videoList.size()) {
                selectText.setText(getString(R.string.action_select_cancel));
            } else {
                selectText.setText(getString(R.string.action_select));
            }

            // Only the tapped row is rebound to show its new check state.
            adapter.notifyItemChanged(position);
        } else {
            // Outside check mode a tap opens the video's detail screen.
            VideoDetailActivity.start(this, video);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh starts only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        offset = 0;
        API_Video.ins().getMyVideos(TAG,
                UserManager.getInstance().getUid(),
                offset, PAGE_SIZE, refreshCallback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The next page starts after the items already held; with 40 loaded, offset is 40.
        offset = videoList.size();
        API_Video.ins().getMyVideos(TAG,
                UserManager.getInstance().getUid(),
                offset, PAGE_SIZE, loadMoreCallback);
    }

    // Callback
    JsonResponseCallback refreshCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int retCode, String errMsg, int extra, boolean isCache) {
            // The refresh indicator is stopped whatever the outcome, including for reloads that
            // did not start from a pull.
            refreshLayout.refreshComplete();
            if (retCode == 200 && json != null) {
                if (videoList != null) {
                    videoList.clear();
                }
                // The new items come unchecked, so no selection from the old ones is kept.
                clearSelection();

                // Each element of "list" is turned into a Video by Gson; a missing or empty array
                // leaves the list empty.
                JSONArray array = json.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        Video video = new Gson().fromJson(array.optJSONObject(i).toString(), Video.class);
                        videoList.add(video);
                    }
                }
                adapter.notifyDataSetChanged();

                // Because the list was cleared first, its size is this page's length. A page of 20
                // keeps next-page loading open. Fewer than 6 passes true as the first argument. A
                // length from 6 to 19 closes loading with both arguments false.
                if (videoList.size() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else {
                    if (videoList.size() < 6) {
                        loadMoreContainer.loadMoreFinish(true, false);
                    } else {
                        loadMoreContainer.loadMoreFinish(false, false);
                    }
                }

                if (videoList.size() > 0) {
                    emptyLayout.showContent();
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                // A failed or bodiless reply hands the status code to the empty layout, which
                // picks the empty or error view.
                emptyLayout.showEmptyOrError(retCode);
            }
            return false;
        }
    };

    JsonResponseCallback loadMoreCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int retCode, String errMsg, int extra, boolean isCache) {
            // Appends the next page to videoList; the refresh indicator is stopped here too.
            refreshLayout.refreshComplete();
            if (retCode == 200 && json != null) {

                // Pages are appended, and the next-page decision uses this page's length, not the
                // total. An empty or missing page ends loading.
                JSONArray array = json.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        Video video = new Gson().fromJson(array.optJSONObject(i).toString(), Video.class);
                        videoList.add(video);
                    }

                    if (array.length() == PAGE_SIZE) {
                        loadMoreContainer.loadMoreFinish(false, true);
                    } else {
                        loadMoreContainer.loadMoreFinish(false, false);
                    }
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }
                adapter.notifyDataSetChanged();
            } else {
                // The page is still wanted, so the next scroll to the end asks for it again.
                loadMoreContainer.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    // Edit
    private void exitEditMode() {
        // Clears the vids and resets both labels and the edit button, but leaves each Video's
        // checked flag as it is. Callers follow with uncheckAll, or with a reload whose callback
        // clears the flags.
        selectedVids.clear();

        deleteText.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        deleteText.setText(getString(R.string.action_delete));
        selectText.setText(getString(R.string.action_select));
        editButton.setText(getString(R.string.action_edit));

        // Turning off check mode makes row taps open the detail screen again, and the bar is
        // hidden.
        adapter.setCheckMode(false);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Resets only the checked flags and redraws; selectedVids and the labels are left to the
     * caller.
     */
    private void uncheckAll() {
        for (int i = 0; i < videoList.size(); i++) {
            Video video = videoList.get(i);
            video.setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike uncheckAll, this also empties selectedVids and restores both labels, so checks, vids
     * and labels all return to the unselected state.
     */
    private void clearSelection() {
        for (int i = 0; i < videoList.size(); i++) {
            Video video = videoList.get(i);
            video.setChecked(false);
        }
        adapter.notifyDataSetChanged();

        selectedVids.clear();

        deleteText.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        deleteText.setText(getString(R.string.action_delete));
        selectText.setText(getString(R.string.action_select));
    }

    public void toggleEditMode() {

        // With no videos, edit mode is not entered, so the bottom bar never shows with nothing to
        // select.
        if (videoList == null || videoList.size() <= 0) {
            return;
        }

        if (adapter.isCheckMode()) {
            exitEditMode();
            uncheckAll();
        } else {
            editButton.setText(getString(R.string.action_cancel));
            adapter.setCheckMode(true);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public void selectAll() {

        // Returns when the counts already match, which is also the case for an empty list with
        // nothing selected.
        if (selectedVids.size() == videoList.size()) {
            return;
        }

        // The vids are rebuilt from scratch, so items checked earlier are not added twice.
        selectedVids.clear();
        for (int i = 0; i < videoList.size(); i++) {
            Video video = videoList.get(i);
            video.setChecked(true);
            selectedVids.add(String.valueOf(video.getVid()));
        }
        adapter.notifyDataSetChanged();

        deleteText.setTextColor(ContextCompat.getColor(this, R.color.def_purple_color));
        deleteText.setText(getString(R.string.action_delete) + "("
                + selectedVids.size() + ")");
        selectText.setText(getString(R.string.action_select_cancel));
    }

    public void deleteSelected() {

        // An empty selection only shows a toast, and no request is sent.
        if (selectedVids == null || selectedVids.size() == 0) {
            ToastUtil.showToast(getString(R.string.empty_delete_video));
            return;
        }

        selectedIds = joinSelectedIds();

        deleteVideos(selectedIds);
    }

    /**
     * Joins the vids in selection order with commas and no spaces: ["12", "7", "30"] gives
     * "12,7,30", and an empty list gives "".
     */
    private String joinSelectedIds() {
        String result = "";
        for (int i = 0; i < selectedVids.size(); i++) {
            if (i == 0) {
                result = selectedVids.get(0);
            } else {
                result += "," + selectedVids.get(i);
            }
        }
        return result;
    }

    private void deleteVideos(String ids) {
        API_Video.ins().deleteVideos(TAG, UserManager.getInstance().getUid(), ids, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject json, int retCode, String errMsg, int extra, boolean isCache) {
                // On success edit mode is left and page one is reloaded from offset 0.
                if (retCode == 200) {
                    offset = 0;
                    exitEditMode();
                    API_Video.ins().getMyVideos(TAG, UserManager.getInstance().getUid(), offset, PAGE_SIZE, refreshCallback);
                } else {
                    // On failure, edit mode and the selection stay as they were and the server
                    // message is shown.
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }
}
