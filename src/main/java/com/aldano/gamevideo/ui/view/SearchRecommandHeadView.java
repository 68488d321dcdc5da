/*
 * Shows the user's search history as a two-column grid under clear and expand buttons.
 * onFinishInflate wires the buttons and loads the history from UserManager; setData shows at most
 * the first 8 entries until the expand button sets the expanded flag and reloads the full list.
 * The clear button empties UserManager's history and the displayed list and hides the block.
 */
package com.aldano.gamevideo.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.ui.adapter.SearchHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 搜索推荐头部
 */
public class SearchRecommandHeadView extends LinearLayout implements View.OnClickListener {
    private LinearLayout historyLayout;
    private ImageButton clearButton, openButton;
    private RecyclerView historyList;

    private SearchHistoryAdapter historyAdapter;
    private List<String> historyData;
    /** 是否展开全部历史，默认不展开 **/
    private boolean expanded = false;

    public SearchRecommandHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        clearButton = (ImageButton) findViewById(R.id.ib_history_clear);
        openButton = (ImageButton) findViewById(R.id.ib_open);
        historyList = (RecyclerView) findViewById(R.id.rv_history);
        // Two columns, so the default cut of 8 entries fills four rows.
        GridLayoutManager lm = new GridLayoutManager(getContext(), 2);
        historyList.setLayoutManager(lm);
        if (historyData == null) {
            historyData = new ArrayList<>();
        }
        clearButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        // The expand button shows only with more than 8 entries, matching setData's cut: 12
        // entries show 8 plus the button, while 8 show all without it.
        if (UserManager.getInstance().getSearchHistory().size() > 8) {
            openButton.setVisibility(VISIBLE);
        } else {
            openButton.setVisibility(GONE);
        }
        setData(UserManager.getInstance().getSearchHistory());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_history_clear:
                // 清除历史
                UserManager.getInstance().clearSearchHistory();
                // The displayed list and adapter are cleared first, and the block is hidden only
                // when an adapter has already been created.
                if (historyData != null) {
                    historyData.clear();
                }
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                    historyLayout.setVisibility(GONE);
                }
                break;
            case R.id.ib_open:
                openButton.setVisibility(GONE);
                // Setting expanded before reloading makes setData skip the 8-entry cut, and the
                // button stays hidden afterwards.
                expanded = true;
                setData(UserManager.getInstance().getSearchHistory());
                break;
        }
    }

    public void setData(List<String> historyData) {
        // A null list is ignored and keeps what is shown, while an empty list hides the history
        // block.
        if (historyData != null) {
            this.historyData = historyData;
            if (this.historyData != null && this.historyData.size() > 0) {
                if (!expanded && this.historyData.size() > 8) {
                    // subList returns a view backed by the given list, not a copy.
                    this.historyData = this.historyData.subList(0, 8);
                }
                // A new adapter is made on every call instead of updating the previous one.
                historyAdapter = new SearchHistoryAdapter(getContext(), this.historyData);
                historyList.setAdapter(historyAdapter);
                historyLayout.setVisibility(VISIBLE);
            } else {
                historyLayout.setVisibility(GONE);
            }
        }
    }
}
