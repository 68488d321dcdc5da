/*
 * Shows the home video feed: a vertical list of video areas loaded from API_Home inside a
 * pull-to-refresh layout, with an overlay for loading, empty and error states. The first load uses
 * a cache-first mode. Later loads from pulling down or from the empty view's button use
 * CacheMode.DEFAULT. Every load shares responseCallback, which refills in place the areas list the
 * adapter holds. As the list scrolls, a floating title and a white mask fade in over 100dp, the
 * title text follows the first visible area, and the status bar mode switches; the view is built
 * once in rootView and reused.
 */
package com.aldano.gamevideo.ui.home;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_Home;
import com.aldano.gamevideo.server.entry.VideoArea;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.VideoAreaAdapter;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.SystemBarHelper;
import com.aldano.library.widget.EmptyLayout;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.refresh.PtrClassicFrameLayout;
import com.aldano.library.widget.refresh.PtrDefaultHandler;
import com.aldano.library.widget.refresh.PtrFrameLayout;
import com.aldano.library.widget.refresh.PtrHandler;
import com.aldano.library.widget.refresh.header.HomeFrameHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeVideoFragment extends BaseFragment implements View.OnClickListener, PtrHandler {
    private static final String TAG = "HomeVideoFragment";
    private View rootView = null;
    private View whiteMask;
    //浮动标题
    private RelativeLayout titleLayout;
    private TextView titleView;
    private int scrollState = 0;
    /**
     * Index of the top row, updated on each scroll and read by updateTitle.
     */
    private int firstVisiblePosition;
    private int scrollThreshold;
    //下拉刷新
    private PtrClassicFrameLayout refreshLayout;
    //主列表
    private WrapRecyclerView videoList;
    private LinearLayoutManager layoutManager;
    private EmptyLayout emptyLayout;
    private VideoAreaAdapter areaAdapter;
    private List<VideoArea> areas;
    /**
     * Last mode sent to setStatusBarMode from the scroll listener, so dark mode isn't resent on
     * every scroll callback.
     */
    private boolean statusBarDark = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_video, container, false);
            //白色背景
            whiteMask = rootView.findViewById(R.id.white_mask);
            //浮动标题
            titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            //下拉刷新
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            //主列表
            videoList = (WrapRecyclerView) rootView.findViewById(R.id.rv_video);
            videoList.setOverScrollMode(View.OVER_SCROLL_NEVER);//去掉ios效果
            scrollThreshold = PhoneUtil.dipToPixel(100, getContext());
            // Title and mask both start fully transparent and become opaque only as the list
            // scrolls.
            titleLayout.setAlpha(0);
            whiteMask.setAlpha(0);
            HomeFrameHeader header = new HomeFrameHeader(getActivity());
            refreshLayout.setHeaderView(header);
            refreshLayout.addPtrUIHandler(header);
            refreshLayout.disableWhenHorizontalMove(true);
            refreshLayout.setPtrHandler(this);
            // Wraps refreshLayout and shows the loading state until the first response arrives.
            emptyLayout = new EmptyLayout(getActivity(), refreshLayout);
            emptyLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            emptyLayout.showLoading();
            emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyLayout.showLoading();
                    API_Home.ins().getVideoPage(TAG, UserManager.getInstance().getUid(), CacheMode.DEFAULT, responseCallback);
                }
            });
            // Kept across view recreation; the adapter receives this same list, so the callback's
            // clear-and-add changes what it displays.
            if (areas == null) {
                areas = new ArrayList<>();
            }
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            videoList.setLayoutManager(layoutManager);
            areaAdapter = new VideoAreaAdapter(getActivity(), areas);
            videoList.setAdapter(areaAdapter);
            //内容
            API_Home.ins().getVideoPage(TAG, UserManager.getInstance().getUid(), CacheMode.FIRST_CACHE_THEN_REQUEST, responseCallback);
            videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    updateTitle();
                    int scrollTop = getScrollOffset();
                    // Same linear fade as the user tab, applied to both title and mask: with a 300
                    // px threshold an offset of 75 gives alpha 0.25. At exactly 0 modeDark false
                    // is applied on every callback; above 0 dark mode is applied once, guarded by
                    // statusBarDark.
                    if (scrollTop <= scrollThreshold) {
                        float precent = ((float) scrollTop / (float) scrollThreshold);
                        if (precent < 0) {
                            precent = 0;
                        }
                        titleLayout.setAlpha(precent);
                        whiteMask.setAlpha(precent);
                        if (precent == 0) {
                            setStatusBarMode(false);
                            statusBarDark = false;
                        } else if (!statusBarDark) {
                            setStatusBarMode(true);
                            statusBarDark = true;
                        }
                    } else {
                        // Past the threshold title, mask and status bar are forced to full opacity
                        // and dark mode, but only when alpha is below 1 or the flag still says
                        // light.
                        if (titleLayout.getAlpha() < 1 || !statusBarDark) {
                            titleLayout.setAlpha(1);
                            whiteMask.setAlpha(1);
                            setStatusBarMode(true);
                            statusBarDark = true;
                        }
                    }
                }
            });
        } else {
            // On reuse, ends any refresh animation still running from before the view was
            // detached.
            if (refreshLayout != null)
                refreshLayout.refreshComplete();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reapplies the status bar mode for the current scroll offset, which matters when a
        // retained view comes back already scrolled.
        syncStatusBar();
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
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
        // Detaches the cached rootView so the next onCreateView can add it to a new container.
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
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows a pull only when videoList itself is at its top, checking the list instead of the
        // content argument.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, videoList, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        API_Home.ins().getVideoPage(TAG, UserManager.getInstance().getUid(), CacheMode.DEFAULT, responseCallback);
    }

    JsonResponseCallback responseCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int extra, boolean cached) {
            // Runs first on every reply, success or failure, so the pull-to-refresh header always
            // stops.
            refreshLayout.refreshComplete();
            // A successful reply replaces the whole list; a missing or empty "list" array leaves
            // areas empty and shows the empty state.
            if (response != null && errno == 200) {
                if (areas != null)
                    areas.clear();
                JSONArray arrayList = response.optJSONArray("list");
                if (arrayList != null && arrayList.length() > 0) {
                    for (int i = 0; i < arrayList.length(); i++) {
                        VideoArea area = new VideoArea(arrayList.optJSONObject(i));
                        areas.add(area);
                    }
                }
                areaAdapter.notifyDataSetChanged();
                if (areas == null || areas.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            } else {
                // A failure on a cached read is ignored; only a non-cached failure switches the
                // overlay to empty or error by errno and toasts errmsg.
                if (!cached) {
                    emptyLayout.showEmptyOrError(errno);
                    ToastUtil.showToast(errmsg);
                }
            }
            return false;
        }
    };


    // 上滑距离
    public int getScrollOffset() {
        // Estimates distance scrolled as rows above times the first visible row's height, plus how
        // far that row is cut off: at position 2 with a 300 px row whose top is at -50, the result
        // is 2*300 + 50 = 650. Returns 0 when no row is laid out.
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) videoList.getLayoutManager();
        int firstVisiableItem = mLayoutManager.findFirstVisibleItemPosition();
        View item = mLayoutManager.findViewByPosition(firstVisiableItem);
        if (item == null) {
            return 0;
        }
        return firstVisiableItem * item.getHeight() - item.getTop();
    }

    /**
     * Acts only on Android 4.4 and later and only on MIUI 6+, Flyme 4+ or Android M+. On M+ the
     * decor flags are rewritten, adding the light-status-bar flag when modeDark is true. On MIUI
     * or Flyme below M, the helper's mode is followed by immersiveStatusBar with 0.
     */
    private void setStatusBarMode(boolean modeDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (SystemBarHelper.isMIUI6Later() || SystemBarHelper.isFlyme4Later() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemBarHelper.setStatusBarDarkMode(getActivity(), modeDark);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    if (modeDark) {
                        flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(flag);
                } else {
                    SystemBarHelper.immersiveStatusBar(getActivity(), 0);
                }
            }
        }
    }

    private void updateTitle() {
        // The text is updated only when it differs from the current name, so steady scrolling
        // within one area doesn't reset it. With no row on screen (position -1) nothing is read.
        View firstItemView = layoutManager.findViewByPosition(firstVisiblePosition);
        VideoArea item = firstItemView != null ? areas.get(firstVisiblePosition) : null;
        if (firstItemView != null && item != null) {
            if (!(this.titleView.getText().toString().trim().equals(item.getName()))) {
                this.titleView.setText(item.getName());
            }
        }
    }

    //同步状态栏
    public void syncStatusBar() {
        int scrollTop = getScrollOffset();
        if (scrollTop <= scrollThreshold) {
            float precent = ((float) scrollTop / (float) scrollThreshold);
            if (precent < 0) {
                precent = 0;
            }
            if (precent == 0) {
                setStatusBarMode(false);
                statusBarDark = false;
            } else {
                setStatusBarMode(true);
                statusBarDark = true;
            }
        } else {
            setStatusBarMode(true);
            statusBarDark = true;
        }
    }
}
