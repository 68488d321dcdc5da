/*
 * Lists quick search suggestions: each keyword passed to setKeyword triggers a search for the
 * first PAGE_SIZE results. The reply's titles are shown in a vertical list, with the current
 * keyword handed to the adapter. The titles list is created with the view and shared with the
 * adapter. The adapter is built on the first successful reply and refreshed in place after that.
 */
package com.aldano.gamevideo.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.api.API_Search;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.SearchQuickAdapter;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.net.JsonResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchQuickFragment extends BaseFragment {
    private static final String TAG = "SearchQuickFragment";
    private View rootView = null;
    /**
     * Only the first page, offset 0, of up to 10 results is requested.
     */
    private static final int PAGE_SIZE = 10;
    private RecyclerView quickList;
    private SearchQuickAdapter adapter;
    private List<String> titles;
    /**
     * The latest keyword, read when a reply arrives instead of being carried with the request.
     */
    private String keyword = "";

    public static SearchQuickFragment newInstance() {
        return new SearchQuickFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused; no request is sent until setKeyword is called.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_quick, container, false);
            quickList = (RecyclerView) rootView.findViewById(R.id.rv_quick);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            quickList.setLayoutManager(layoutManager);
            if (titles == null) {
                titles = new ArrayList<>();
            }

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpUtils.ins().cancelTag(TAG);
    }

    /**
     * Every call cancels the request still in flight and sends a new one, so only the latest
     * keyword's reply arrives, and the stored keyword is applied to it.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        requestSearch(keyword);
    }

    private void requestSearch(String keyword) {
        HttpUtils.ins().cancelTag(TAG);
        API_Search.ins().search(TAG, keyword, 0, PAGE_SIZE, responseCallback);
    }

    JsonResponseCallback responseCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int extra, boolean cached) {
            // A non-200 or null reply changes nothing, so the previous suggestions stay on screen.
            if (errno == 200 && response != null) {
                if (titles != null) {
                    titles.clear();
                }
                JSONArray arrayList = response.optJSONArray("list");
                if (arrayList != null && arrayList.length() > 0) {
                    for (int i = 0; i < arrayList.length(); i++) {
                        JSONObject object = arrayList.optJSONObject(i);
                        titles.add(object.optString("title"));
                    }
                }
                // The adapter is created only when a successful reply arrives, so the list stays
                // empty until the first search returns.
                if (adapter == null) {
                    adapter = new SearchQuickAdapter(getActivity(), titles);
                    adapter.setKeyword(keyword);
                    quickList.setAdapter(adapter);
                } else {
                    adapter.setKeyword(keyword);
                    adapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    };

}
