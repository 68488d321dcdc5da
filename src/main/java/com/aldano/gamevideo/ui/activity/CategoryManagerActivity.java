/*
 * Shows the game categories returned by API_Game.getGameList in a four-column grid and lets a
 * logged-in user pick up to MAX_SELECTED of them to subscribe. Each list load rebuilds games and
 * selectedIds together: subscribed games are marked checked and their gids are collected. Outside
 * edit mode a tap opens VideoFilterActivity for that game; inside edit mode a tap toggles the
 * check and updates the count on the OK label. OK joins the gids with commas and sends them
 * through subscribeGame, and a successful send reloads the list. Pull-to-refresh and the
 * EVENT_LOGIN listener reuse the same gameListCallback.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_Game;
import com.aldano.gamevideo.server.entry.Game;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.CategoryAdapter;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.widget.EmptyLayout;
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
 * 分区管理
 */
public class CategoryManagerActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener, PtrHandler {
    private static final String TAG = "CategoryManagerActivity";
    private static final int DEFAULT_LIMIT = 50;
    private static final int MAX_SELECTED = 4; // 最多选择4个

    // view
    private ImageButton backButton;
    private Button customButton;
    private RelativeLayout bottomBar;
    private TextView cancelView;
    private TextView okView;
    private EmptyLayout emptyLayout;
    private PtrClassicFrameLayout refreshLayout;
    private WrapRecyclerView recyclerView;

    private CategoryAdapter adapter;
    private List<Game> games;
    /**
     * Gids, as strings, of the checked games. onItemClick, exitEditMode and gameListCallback keep
     * this list in step with each Game's checked flag, and submitSelection sends it.
     */
    private List<String> selectedIds;
    /**
     * Comma-joined form of selectedIds from the last submit.
     */
    private String selectedIdsText = "";

    public static void start(Context context) {
        Intent intent = new Intent(context, CategoryManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_manager;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
        customButton = (Button) findViewById(R.id.btn_custom);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        okView = (TextView) findViewById(R.id.tv_ok);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        recyclerView = (WrapRecyclerView) findViewById(R.id.rv_category);
        refreshLayout.setPtrHandler(this);
        backButton.setOnClickListener(this);
        customButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        // The empty layout wraps the refresh layout and stays in the loading state until the first
        // list response arrives.
        emptyLayout = new EmptyLayout(this, refreshLayout);
        emptyLayout.showLoading();
        // Registered here and removed in onDestroy; EVENT_LOGIN reloads the game list.
        EventManager.ins().registListener(EventCodes.EVENT_LOGIN, eventListener);
    }

    @Override
    public void initData() {
        // The lists are created only if they are still null; games is the list handed to the
        // adapter, and gameListCallback later refills it in place.
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (games == null) {
            games = new ArrayList<>();
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter(this, games);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Items whose view type from the wrapping adapter is -1 or -2 span all 4 columns; every
        // other item takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return recyclerView.getWarpAdapter().getItemViewType(position) != -1 && recyclerView.getWarpAdapter().getItemViewType(position) != -2 ? 1 : layoutManager.getSpanCount();
            }
        });
        // First load; the results arrive in gameListCallback.
        API_Game.ins().getGameList(TAG, UserManager.getInstance().getUid(), gameListCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_cancel:
                toggleEditMode();
                break;
            case R.id.tv_ok:
                submitSelection();
                break;
            case R.id.btn_custom:
                // Edit mode needs a login; otherwise the login screen opens instead, and a later
                // EVENT_LOGIN reloads the list.
                if (UserManager.getInstance().isLoggedIn()) {
                    toggleEditMode();
                } else {
                    LoginActivity.start(this);
                }
                break;
        }
    }

    @Override
    public void onItemClick(View childView, int childAdapterPosition, long itemId) {
        // The adapter position is used directly as an index into games.
        final Game game = games.get(childAdapterPosition);
        if (game != null) {
            if (adapter.getEditMode()) {
                // Unchecking is always allowed; checking is refused with a toast once selectedIds
                // holds MAX_SELECTED entries. For example, a fifth tap with 4 picks returns before
                // the game or the label changes.
                if (game.isChecked()) {
                    game.setChecked(false);
                    selectedIds.remove(String.valueOf(game.getGid()));
                } else {
                    if (selectedIds.size() >= MAX_SELECTED) {
                        ToastUtil.showToast(getString(R.string.category_max));
                        return;
                    }
                    game.setChecked(true);
                    selectedIds.add(String.valueOf(game.getGid()));
                }

                // The OK label shows the pick count: 2 picks give the action_ok text followed by "
                // (2)" in purple, and with no picks it returns to the plain grey text.
                if (selectedIds.size() > 0) {
                    okView.setTextColor(ContextCompat.getColor(this, R.color.def_purple_color));
                    okView.setText(getString(R.string.action_ok) + " (" + selectedIds.size() + ")");
                } else {
                    okView.setTextColor(ContextCompat.getColor(this, R.color.black_30));
                    okView.setText(getString(R.string.action_ok));
                }
                // Only the tapped cell is redrawn.
                adapter.notifyItemChanged(childAdapterPosition);
            } else {
                // 进入视频筛选页面
                VideoFilterActivity.start(this, game);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventCodes.EVENT_LOGIN, eventListener);
        HttpUtils.ins().cancelTag(TAG);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, discarding unsaved picks, and closes the screen only when
        // no edit is in progress.
        if (games != null && adapter.getEditMode()) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh fetches the list again; gameListCallback calls refreshComplete on every
        // response.
        API_Game.ins().getGameList(TAG, UserManager.getInstance().getUid(), gameListCallback);
    }

    /**
     * Throws away unsaved picks: selectedIds is cleared, then rebuilt from each game's isSubscribe
     * flag, so the checks return to the server state from the last load.
     */
    private void exitEditMode() {
        selectedIds.clear();
        okView.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        okView.setText(getString(R.string.action_ok));
        cancelView.setText(getString(R.string.action_cancel));
        adapter.setEditMode(false);
        customButton.setVisibility(View.VISIBLE);
        for (int i = 0; i < games.size(); i++) {
            final Game game = games.get(i);
            if (game.isSubscribe()) {
                game.setChecked(true);
                selectedIds.add(String.valueOf(game.getGid()));
            } else {
                game.setChecked(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void toggleEditMode() {
        // Does nothing until at least one game has been loaded.
        if (games == null || games.size() <= 0) {
            return;
        }
        if (adapter.getEditMode()) {
            exitEditMode();
        } else {
            customButton.setVisibility(View.GONE);
            adapter.setEditMode(true);
        }
    }

    public void submitSelection() {
        // An empty selection is never sent; a toast asks for at least one pick.
        if (selectedIds == null || selectedIds.size() == 0) {
            ToastUtil.showToast(getString(R.string.empty_custom_category));
            return;
        }
        selectedIdsText = joinSelectedIds();
        subscribeGames(selectedIdsText);
    }

    /**
     * Joins the gids in selection order with commas and no trailing separator, e.g. ["3", "7",
     * "12"] gives "3,7,12"; an empty list gives an empty string.
     */
    private String joinSelectedIds() {
        String ids = "";
        for (int i = 0; i < selectedIds.size(); i++) {
            if (i == 0) {
                ids = selectedIds.get(0);
            } else {
                ids += "," + selectedIds.get(i);
            }
        }
        return ids;
    }

    private void subscribeGames(String gids) {
        API_Game.ins().subscribeGame(TAG, UserManager.getInstance().getUid(), gids, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int errtag, boolean isCache) {
                // On success edit mode ends and the list is fetched again, which rebuilds
                // selectedIds from the server's flags; EVENT_CATEGORY_CHANGED is then sent. On failure edit
                // mode and the picks stay, so the user can retry.
                if (errno == 200) {
                    if (selectedIds != null) {
                        selectedIds.clear();
                    }
                    customButton.setVisibility(View.VISIBLE);
                    adapter.setEditMode(false);
                    okView.setTextColor(ContextCompat.getColor(CategoryManagerActivity.this, R.color.black_30));
                    okView.setText(getString(R.string.action_ok));
                    API_Game.ins().getGameList(TAG, UserManager.getInstance().getUid(), gameListCallback);
                    EventManager.ins().sendEvent(EventCodes.EVENT_CATEGORY_CHANGED, 0, 0, null);
                } else {
                    ToastUtil.showToast(errmsg);
                }
                return false;
            }
        });
    }

    /**
     * After a login the list is fetched again with the uid that UserManager now returns.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int eventCode, int arg1, int arg2, Object obj) {
            switch (eventCode) {
                case EventCodes.EVENT_LOGIN: {
                    API_Game.ins().getGameList(TAG, UserManager.getInstance().getUid(), gameListCallback);
                    break;
                }
            }
        }
    };

    // 网络回调
    JsonResponseCallback gameListCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int errtag, boolean isCache) {
            // refreshComplete runs first, so the pull-to-refresh header is released on success and
            // failure alike.
            refreshLayout.refreshComplete();
            // Both lists are cleared before parsing, so a response replaces the earlier data
            // instead of appending to it.
            if (errno == 200 && response != null) {
                if (games != null) {
                    games.clear();
                }
                if (selectedIds != null) {
                    selectedIds.clear();
                }
                final JSONArray array = response.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // Gson turns each array entry into a Game; subscribed games start checked
                        // and their gids go into selectedIds, so the selection mirrors the server
                        // after every load.
                        Gson gson = new Gson();
                        final Game game = gson.fromJson(array.optJSONObject(i).toString(), Game.class);
                        if (game.isSubscribe()) {
                            game.setChecked(true);
                            selectedIds.add(String.valueOf(game.getGid()));
                        } else {
                            game.setChecked(false);
                        }
                        games.add(game);
                    }
                }
                adapter.notifyDataSetChanged();
                // The bottom bar is shown only when the list is non-empty.
                if (games.size() > 0) {
                    emptyLayout.showContent();
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.showEmpty();
                    bottomBar.setVisibility(View.GONE);
                }

            } else {
                // On failure the lists and the bottom bar keep their previous state; only the
                // empty layout changes, and errno decides which view it shows.
                emptyLayout.showEmptyOrError(errno);
            }
            return false;
        }
    };


}
