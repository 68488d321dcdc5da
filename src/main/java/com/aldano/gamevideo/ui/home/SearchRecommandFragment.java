/*
 * Shows the search landing page: a header view for the search history above a vertical list of hot
 * search words from the server. The view tree, adapter and keyword list are built once and kept in
 * fields, so a recreated view reuses them and the hot-word request goes out only on that first
 * build. hotWordCallback refills the keyword list that the adapter was given and asks it to
 * redraw. eventListener refreshes the header each time EVENT_SEARCH_HISTORY_CHANGED is sent.
 * onDestroy removes the listener and cancels requests sent under TAG.
 */
package com.aldano.gamevideo.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_Search;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.SearchHotAdapter;
import com.aldano.gamevideo.ui.view.SearchRecommandHeadView;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.widget.recycle.HorizontalDividerItemDecoration;
import com.aldano.library.widget.recycle.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecommandFragment extends BaseFragment {
    private static final String TAG = "SearchRecommandFragment";

    private View rootView;
    private WrapRecyclerView hotRecyclerView;
    private SearchRecommandHeadView headView;
    private SearchHotAdapter adapter;

    private List<String> keywords;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup and the hot-word request run only on first inflation. A recreated view returns
        // the cached tree without repeating them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_recommand, container, false);

            // Inflated with the container only for its layout params and not attached; the
            // recycler view takes it as a header.
            headView = (SearchRecommandHeadView) LayoutInflater.from(getActivity()).inflate(R.layout.search_recommand_head_view, container, false);

            hotRecyclerView = (WrapRecyclerView) rootView.findViewById(R.id.rv_hot);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            hotRecyclerView.addHeaderView(headView);
            hotRecyclerView.setLayoutManager(layoutManager);
            // A transparent divider of size 1 leaves a thin gap between rows without drawing a
            // visible line.
            hotRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(getResources().getColor(R.color.transparent)).size(1).build());
            hotRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (keywords == null) {
                keywords = new ArrayList<>();
            }
            // The adapter holds the same list instance that hotWordCallback clears and refills, so
            // notifyDataSetChanged is enough to show new words; assigning a new list to keywords
            // would leave the adapter on the old one.
            adapter = new SearchHotAdapter(getContext(), keywords);
            hotRecyclerView.setAdapter(adapter);
            API_Search.ins().getHotWord(TAG, hotWordCallback);
        }
        // Registered each time the fragment is shown again, as onDestroy removes it.
        EventManager.ins().registListener(EventCodes.EVENT_SEARCH_HISTORY_CHANGED, eventListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventCodes.EVENT_SEARCH_HISTORY_CHANGED, eventListener);
        // Drops requests sent under TAG, such as the hot-word request made in onCreateView.
        HttpUtils.ins().cancelTag(TAG);
    }


    /**
     * Only errno 200 with a non-null body changes the list, so a failed request leaves the words
     * already shown.
     */
    JsonResponseCallback hotWordCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errno, String errmsg, int extra, boolean isCache) {
            if (errno == 200 && json != null) {
                // Clearing first makes a second response replace the words instead of appending to
                // them.
                if (keywords != null) keywords.clear();

                JSONArray jsonArray = json.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // An entry getString cannot read is logged and skipped, so a list of
                            // five with one bad entry shows four words.
                            keywords.add(jsonArray.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs even when "list" is missing or empty, so the view then shows no words at
                // all.
                adapter.notifyDataSetChanged();
            }

            return false;
        }
    };

    private EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            if (what == EventCodes.EVENT_SEARCH_HISTORY_CHANGED) {
                if (headView != null) {
                    // Reloads the full history from UserManager instead of reading it from obj.
                    headView.setData(UserManager.getInstance().getSearchHistory());
                }
            }
        }
    };
}
