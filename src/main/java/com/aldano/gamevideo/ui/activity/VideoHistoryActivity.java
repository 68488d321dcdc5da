/*
 * Shows the locally stored viewing history as a list grouped by date, and lets the user select and
 * delete entries. loadHistory reads the history through the video DAO from DaoFactory. It tags the
 * first video of each date through buildDisplayList and fills videos, the same list the adapter
 * shows, creating the adapter on the first non-empty load. Edit mode, switched by the edit button,
 * turns row taps into selection: each Video's checked flag and the selectedVideos list are kept in
 * step, and the delete and select labels are recomputed from the count. Deleting removes rows
 * through the DAO, leaves edit mode, reloads and broadcasts EVENT_HISTORY_CHANGED.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.db.dao.DaoFactory;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.adapter.VideoHistoryAdapter;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.EmptyLayout;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header and bottom-bar views and as the adapter's item click
 * listener, so every user action arrives through onClick or onItemClick.
 */
public class VideoHistoryActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener {

    private static final String TAG = "VideoHistoryActivity";

    /**
     * Starts the screen with no extras; everything shown comes from the DAO.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoHistoryActivity.class));
    }

    private ImageButton backButton;
    private Button editButton;
    private RelativeLayout bottomLayout;
    private TextView selectText;
    private TextView deleteText;

    private WrapRecyclerView historyList;
    private EmptyLayout emptyLayout;
    private VideoHistoryAdapter adapter;

    // 所有
    private List<Video> videos;
    // 选中的
    private List<Video> selectedVideos;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_history;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        editButton = (Button) findViewById(R.id.btn_edit);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        selectText = (TextView) findViewById(R.id.tv_select);
        deleteText = (TextView) findViewById(R.id.tv_delete);

        historyList = (WrapRecyclerView) findViewById(R.id.rv_history);
        // An empty LinearLayout 15 dp tall is added as a list footer, leaving space below the last
        // row.
        LinearLayout lineLayout = new LinearLayout(this);
        lineLayout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                PhoneUtil.dipToPixel(15, this)));
        historyList.addFootView(lineLayout);
        // EmptyLayout wraps historyList and stays in the loading state until loadHistory shows
        // either content or the empty view.
        emptyLayout = new EmptyLayout(this, historyList);
        emptyLayout.showLoading();
        emptyLayout.setEmptyText(getString(R.string.history_empty));

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        // The empty view's button reruns loadHistory, which can only happen after initData has
        // created the lists.
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                loadHistory();
            }
        });
    }

    @Override
    public void initData() {
        // Both lists must exist before loadHistory, whose first step is videos.clear(); the null
        // checks keep the existing lists if initData runs again.
        if (null == videos) {
            videos = new ArrayList<Video>();
        }
        if (null == selectedVideos) {
            selectedVideos = new ArrayList<Video>();
        }
        loadHistory();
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
                // The select label itself carries the state: when it reads action_select a tap
                // selects every row, otherwise it clears the selection.
                if (selectText.getText().toString().trim().equals(getString(R.string.action_select))) {
                    selectAll();
                } else {
                    resetSelection();
                }
                break;
            case R.id.tv_delete:
                deleteSelected();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back leaves edit mode and unchecks every row instead of closing the screen;
        // adapter stays null until the first non-empty load.
        if (null != adapter && adapter.isEditMode()) {
            resetEditMode();
            uncheckAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(View view, int position, long itemId) {
        // position indexes videos directly, because it is the same list the adapter was given.
        Video video = videos.get(position);
        // In edit mode a tap flips the row's checked flag and adds it to or removes it from
        // selectedVideos. For example, with 5 rows and 2 selected, tapping a third unchecked row
        // turns the delete label purple with " (3)" appended. Selecting all 5 switches the select
        // label to action_select_cancel.
        if (adapter.isEditMode()) {
            if (video.isChecked()) {
                video.setChecked(false);
                selectedVideos.remove(video);
            } else {
                video.setChecked(true);
                selectedVideos.add(video);
            }

            adapter.notifyDataSetChanged();
            if (selectedVideos.size() > 0) {
                deleteText.setTextColor(ContextCompat.getColor(this, R.color.def_purple_color));
                deleteText.setText(getString(R.string.action_delete) + " ("
                        + selectedVideos.size() + ")");
            } else {
                deleteText.setTextColor(ContextCompat.getColor(this, R.color.black_30));
                deleteText.setText(getString(R.string.action_delete));
            }
            if (selectedVideos.size() == videos.size()) {
                selectText.setText(getString(R.string.action_select_cancel));
            } else {
                selectText.setText(getString(R.string.action_select));
            }
        } else {
            VideoDetailActivity.start(this, video);
        }
    }

    // 构建展示列表
    private List<Video> buildDisplayList(List<Video> list) {
        // Only the first video in each run with the same formatted date gets setDatetime, so the
        // date label appears once per group: times formatting to A, A, B mark items 0 and 2. The
        // DAO order is kept, and a null list yields an empty list.
        List<Video> displayList = new ArrayList<Video>();
        String lastDate = "";
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                Video v = list.get(i);
                String date = TimeUtil.formatHistoryTime(this, v.getTime());
                if (!TextUtils.equals(date, lastDate)) {
                    v.setDatetime(date);
                    lastDate = date;
                }
                displayList.add(v);
            }
        }

        return displayList;
    }

    /**
     * 重置编辑状态
     */
    private void resetEditMode() {
        // Clears the selection and restores the labels, edit button, back button and bottom bar.
        // The checked flags on the videos are not touched here, so callers follow with uncheckAll
        // or a reload.
        selectedVideos.clear();
        deleteText.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        deleteText.setText(getString(R.string.action_delete));
        selectText.setText(getString(R.string.action_select));
        editButton.setText(getString(R.string.action_edit));
        backButton.setVisibility(View.VISIBLE);
        adapter.setEditMode(false);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * 取消选中
     */
    private void uncheckAll() {
        for (int i = 0; i < videos.size(); i++) {
            videos.get(i).setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void resetSelection() {
        // Keeps edit mode on but clears every checked flag and the selection, putting the labels
        // back into the nothing-selected state.
        for (int i = 0; i < videos.size(); i++) {
            videos.get(i).setChecked(false);
        }
        adapter.notifyDataSetChanged();
        selectedVideos.clear();
        deleteText.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        deleteText.setText(getString(R.string.action_delete));
        selectText.setText(getString(R.string.action_select));
    }

    /**
     * 切换编辑状态
     */
    public void toggleEditMode() {
        // Does nothing while the history is empty, so edit mode is only entered once the adapter
        // exists; entering it hides Back and shows the bottom bar.
        if (null != videos
                && videos.size() > 0) {
            if (adapter.isEditMode()) {
                resetEditMode();
                uncheckAll();
            } else {
                editButton.setText(getString(R.string.action_cancel));
                backButton.setVisibility(View.GONE);
                adapter.setEditMode(true);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Runs only when not everything is selected yet; the selection is rebuilt from scratch so
        // no video is added twice.
        if (selectedVideos.size() != videos.size()) {
            selectedVideos.clear();
            Video v;
            for (int i = 0; i < videos.size(); i++) {
                v = videos.get(i);
                v.setChecked(true);
                selectedVideos.add(v);
            }
            adapter.notifyDataSetChanged();

            deleteText.setTextColor(ContextCompat.getColor(this, R.color.def_purple_color));
            deleteText.setText(getString(R.string.action_delete) + "(" + selectedVideos.size() + ")");
            selectText.setText(getString(R.string.action_select_cancel));
        }
    }

    /**
     * 删除
     */
    public void deleteSelected() {
        // With nothing selected it does nothing. When every row is selected, a single
        // deleteAllHistory call replaces the per-item deletes; otherwise each selected video is
        // deleted by its vid.
        if (selectedVideos.size() != 0) {
            if (selectedVideos.size() == videos.size()) {
                DaoFactory.getVideoDao().deleteAllHistory();
            } else {
                for (int i = 0; i < selectedVideos.size(); i++) {
                    Video v = selectedVideos.get(i);
                    DaoFactory.getVideoDao().deleteHistory(v.getVid());
                }
            }
            // Edit mode is reset before the reload so that the cleared selection and labels match
            // the freshly queried rows.
            resetEditMode();
            loadHistory();

            // Sends EVENT_HISTORY_CHANGED with no arguments to registered listeners after a deletion.
            EventManager.ins().sendEvent(EventCodes.EVENT_HISTORY_CHANGED, 0, 0, null);
        }

    }

    private void loadHistory() {
        // videos is cleared and refilled in place because the adapter holds this same list. On the
        // first non-empty result the layout manager and adapter are created; later loads only
        // notify the adapter.
        videos.clear();
        List<Video> list = DaoFactory.getVideoDao().queryHistory();
        if (null == list
                || list.size() == 0) {
            emptyLayout.showEmpty();
        } else {
            emptyLayout.showContent();
            videos.addAll(buildDisplayList(list));
            if (null == adapter) {
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                historyList.setLayoutManager(manager);
                adapter = new VideoHistoryAdapter(this, videos);
                adapter.setOnItemClickListener(this);
                historyList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
