/*
 * Shows paged video results for the keyword passed in its arguments, with pull-to-refresh and
 * automatic loading of further pages. The view tree, adapter and video list are built once and
 * reused when the view is recreated. The first load, each refresh and each further page all go
 * through searchCallback, which tells them apart only by the offset field. A refresh therefore
 * resets offset to 0 so the list is replaced, while loading more sets offset to the current list
 * size so the new page is appended. A tap on a row opens VideoDetailActivity with that Video.
 */
package com.aldano.gamevideo.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.api.API_Search;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.ui.adapter.SearchVideoAdapter;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.net.JsonResponseCallback;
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

public class SearchResultFragment extends BaseFragment implements View.OnClickListener,
        LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, PtrHandler {
    private static final String TAG = "SearchResultFragment";
    /**
     * Sent as the page size and compared with the number of results to decide whether more pages
     * may follow.
     */
    private static final int PAGE_SIZE = 20;

    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private WrapRecyclerView videoRecyclerView;
    private SearchVideoAdapter adapter;

    private String keyword;
    private List<Video> videos;

    /**
     * Index of the first requested result; set just before each request and read by
     * searchCallback, where 0 means the list is replaced.
     */
    private int offset = 0;
    private int typeId = 0;


    public static SearchResultFragment newInstance(String keyword) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // newInstance stores no "typeId", so Bundle.getInt returns its default of 0 here.
        typeId = bundle.getInt("typeId");
        keyword = bundle.getString("keyword");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            loadMoreContainer = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            videoRecyclerView = (WrapRecyclerView) rootView.findViewById(R.id.rv_video);
            videoRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            refreshLayout.disableWhenHorizontalMove(true);
            refreshLayout.setPtrHandler(this);
            // 设置上拉刷新FooterView
            loadMoreContainer.useDefaultFooter(View.GONE);
            loadMoreContainer.setAutoLoadMore(true);
            loadMoreContainer.setLoadMoreHandler(this);

            if (videos == null) {
                videos = new ArrayList<>();
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            videoRecyclerView.setLayoutManager(layoutManager);
            adapter = new SearchVideoAdapter(getActivity(), videos);
            adapter.setKeyword(keyword);
            adapter.setOnItemClickListener(this);
            videoRecyclerView.setAdapter(adapter);

            // Reset before the first request so searchCallback clears the list instead of
            // appending.
            offset = 0;
            API_Search.ins().search(TAG, keyword, 0, PAGE_SIZE, searchCallback);
        } else {
            if (refreshLayout != null) {
                // A reused view may still show the refresh header from before, so it is closed
                // here.
                refreshLayout.refreshComplete();
            }
        }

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
        if (refreshLayout != null) refreshLayout.refreshComplete();
        // The cached rootView is detached from its old parent so the next onCreateView can return
        // it; Android rejects adding a view that already has a parent.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpUtils.ins().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(View view, int position, long itemId) {
        // Positions index videos directly, which holds because no header view is added to this
        // list.
        Video video = videos.get(position);
        if (video != null) {
            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
            intent.putExtra("video_object", video);
            startActivity(intent);
        }
    }


    JsonResponseCallback searchCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errno, String errmsg, int extra, boolean isCache) {
            // Ends the pull-to-refresh animation for every outcome, success or failure.
            refreshLayout.refreshComplete();
            if (errno == 200 && json != null) {
                // Only the first page (offset 0) replaces the list; later pages are appended after
                // the existing videos.
                if (videos != null && offset == 0) {
                    videos.clear();
                }
                JSONArray jsonArray = json.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int size = jsonArray.length();

                    for (int i = 0; i < size; i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        // Each row is mapped to a Video by Gson through its JSON text.
                        Video video = new Gson().fromJson(obj.toString(), Video.class);
                        videos.add(video);
                    }

                }
                adapter.notifyDataSetChanged();

                // A full page suggests more may follow: 20 results pass true as the second
                // argument, while 7 results, none, or a missing "list" pass false.
                if (jsonArray != null && jsonArray.length() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }

            } else {
                // On failure the existing results stay and the server message is shown. A failed
                // next page is still wanted, so the next scroll to the end asks for it again.
                ToastUtil.showPlainToast(errmsg);
                // A failed first page or refresh does not call loadMoreFinish; only a failed later
                // page is reported back to the container.
                if (offset > 0) {
                    loadMoreContainer.loadMoreFinish(false, true);
                }
            }

            return false;
        }
    };


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks videoRecyclerView itself rather than the content argument, so pulling down only
        // starts when that list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, videoRecyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        offset = 0;
        // offset is set to 0 before the request so the response replaces the list.
        API_Search.ins().search(TAG, keyword, 0, PAGE_SIZE, searchCallback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The next page starts after the videos already held: after two full pages, size is 40, so
        // offset 40 is requested.
        offset = videos.size();
        API_Search.ins().search(TAG, keyword, offset, PAGE_SIZE, searchCallback);
    }
}
