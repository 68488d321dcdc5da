/*
 * Shows a vertical pull-to-refresh list of community posts, filled with ten sample entries built
 * locally. The root view is inflated once and cached. onCreateView returns the cached view on
 * later calls, and onDestroyView detaches it from its parent so it can be attached again. Once the
 * activity exists the status bar is switched to dark mode, and onDestroy cancels HTTP requests
 * tagged with TAG.
 */
package com.aldano.gamevideo.ui.home;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Community;
import com.aldano.gamevideo.server.entry.ImageInfo;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.CommunityAdapter;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.util.SystemBarHelper;
import com.aldano.library.widget.EmptyLayout;
import com.aldano.library.widget.loadmore.LoadMoreContainer;
import com.aldano.library.widget.loadmore.LoadMoreHandler;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.refresh.PtrClassicFrameLayout;
import com.aldano.library.widget.refresh.PtrDefaultHandler;
import com.aldano.library.widget.refresh.PtrFrameLayout;
import com.aldano.library.widget.refresh.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class HomeCommunityFragment extends BaseFragment implements
                                                        View.OnClickListener,
                                                        LoadMoreHandler,
                                                        PtrHandler {
    /**
     * Tag handed to HttpUtils.cancelTag in onDestroy.
     */
    private static final String TAG = "HomeCommunityFragment";
    /**
     * Survives onDestroyView so onCreateView can hand back the same view.
     */
    private View           rootView;
    private RelativeLayout titleBar;
    private TextView       titleText;

    private PtrClassicFrameLayout refreshLayout;
    private WrapRecyclerView      recyclerView;
    private EmptyLayout           emptyLayout;
    private LinearLayoutManager   layoutManager;
    private CommunityAdapter       adapter;
    /**
     * Created once and filled with sample data before the adapter is given it.
     */
    private List<Community> communities;

    /**
     * The first call builds the whole view tree and the list. Later calls skip all of that, end
     * any refresh in progress, and return the cached view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_community, container, false);
            titleBar = (RelativeLayout)rootView.findViewById(R.id.rl_title);
            titleText = (TextView)rootView.findViewById(R.id.tv_title);

            //列表初始化
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            recyclerView = (WrapRecyclerView) rootView.findViewById(R.id.rv_community);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            refreshLayout.disableWhenHorizontalMove(true);
            refreshLayout.setPtrHandler(this);

            // The empty-state button only switches the layout to its loading state; no request is
            // started here.
            emptyLayout = new EmptyLayout(getActivity(), refreshLayout);
            emptyLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyLayout.showLoading();
                }
            });



            if (communities == null) {
                communities = new ArrayList<>();
            }
            // Runs before the adapter is built, so the first layout already shows ten entries.
            // Because it sits inside the rootView == null branch, it runs once per fragment
            // instance.
            populateSampleData();
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new CommunityAdapter(getActivity(), communities);
            recyclerView.setAdapter(adapter);

        } else {
            // Reached when the view is recreated; a refresh left running from before is ended.
            if(refreshLayout != null){
                refreshLayout.refreshComplete();
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the activity's window, so it runs here and not in onCreateView.
        applyDarkStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Detaching rootView lets the next onCreateView attach it to a new container. If rootView has
     * no parent, getParent() returns null and the cast call throws NullPointerException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(refreshLayout != null){
            refreshLayout.refreshComplete();
        }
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
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The list itself is checked, not the content argument.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {

    }


    /**
     * Below API 19 nothing happens. On API 19–22 only MIUI 6+ or Flyme 4+ get the dark mode call,
     * followed by immersiveStatusBar(…, 0). On API 23+ the flags replace all current system UI
     * flags. For example, isDarkMode true gives LAYOUT_STABLE | LAYOUT_FULLSCREEN |
     * IMMERSIVE_STICKY | LIGHT_STATUS_BAR.
     */
    private void applyStatusBarMode(boolean isDarkMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (SystemBarHelper.isMIUI6Later()
                    || SystemBarHelper.isFlyme4Later()
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemBarHelper.setStatusBarDarkMode(getActivity(), isDarkMode);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    if (isDarkMode) {
                        flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(flag);
                } else {
                    SystemBarHelper.immersiveStatusBar(getActivity(), 0);
                }
            }
        }
    }

    public void applyDarkStatusBar() {
        applyStatusBarMode(true);
    }

    /**
     * Each call appends ten posts, "title0"/"content0" through "title9"/"content9". Each post gets
     * the same nine image URLs, but in new ImageInfo objects, so no two posts share an ImageInfo.
     */
    private void populateSampleData() {
        for(int i=0;i<10;i++){
            Community community = new Community();
            community.setTitle("title"+i);
            community.setContent("content"+i);
            List<ImageInfo> imageInfos = new ArrayList<>();
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setBigImageUrl("http://pic.sc.chinaz.com/Files/pic/pic9/201712/bpic4641_s.jpg");
            imageInfos.add(imageInfo);
            imageInfo = new ImageInfo();
            imageInfo.setBigImageUrl("http://pic1.sc.chinaz.com/Files/pic/pic9/201307/gpic172_s.jpg");
            imageInfos.add(imageInfo);
            imageInfo = new ImageInfo();
            imageInfo.setBigImageUrl("http://pic2.sc.chinaz.com/Files/pic/pic9/201309/apic327_s.jpg");
            imageInfos.add(imageInfo);
            imageInfo = new ImageInfo();
            imageInfo.setBigImageUrl("http://pic2.sc.chinaz.com/Files/pic/pic9/201303/xpic10462_s.jpg");
            imageInfos.add(imageInfo);

            imageInfo = new ImageInfo();
            imageInfo.setBigImageUrl("http://pic.sc.chinaz.com/Files/pic/pic9/201304/xpic10725_s.jpg");
            imageInfos.add(imageInfo);
            imageInfo = new ImageInfo();
            imageInfo.setBigImageUrl("http://pic1.sc.chinaz.com/Files/pic/pic9/201707/zzpic5137_s.jpg");
            imageInfos.add(imageInfo);
            imageInfo = new ImageInfo();
            imageInfo.setBigImageUrl("http://pic2.sc.chinaz.com/Files/pic/pic9/201307/gpic54_s.jpg");
            imageInfos.add(imageInfo);
            imageInfo = new ImageInfo();
            imageInfo.setBigImageUrl("http://pic.sc.chinaz.com/Files/pic/pic9/201307/gpic45_s.jpg");
            imageInfos.add(imageInfo);
            imageInfo = new ImageInfo();
            imageInfo.setBigImageUrl("http://pic2.sc.chinaz.com/Files/pic/pic9/201308/gpic401_s.jpg");
            imageInfos.add(imageInfo);
            community.setImageList(imageInfos);
            communities.add(community);
        }
    }

}
