/*
 * Displays one video area as a header with name and subtitle above a horizontal list of its
 * videos, and opens that area's full video list when the more area is tapped. setData fills the
 * header and builds a new layout manager and adapter on each call, and onClick reads the last
 * stored area to start VideoListActivity.
 */
package com.aldano.gamevideo.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.VideoArea;
import com.aldano.gamevideo.ui.activity.VideoListActivity;
import com.aldano.gamevideo.ui.adapter.VideoAreaAdapter2;

/**
 * Description: 分区视频显示模块
 */
public class VideoAreaView extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "VideoAreaView";

    private TextView categoryName, categoryDesc;
    private RelativeLayout moreLayout;
    private ImageView moreIcon;
    private RecyclerView subjectList;

    private VideoAreaAdapter2 subjectAdapter;
    private VideoArea videoArea;

    public VideoAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        categoryName = (TextView) findViewById(R.id.tv_category);
        categoryDesc = (TextView) findViewById(R.id.tv_category_desc);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_more);
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        subjectList = (RecyclerView) findViewById(R.id.rv_subject);
        // Nested scrolling is off so the horizontal list does not join a scrolling parent's nested
        // scroll.
        subjectList.setNestedScrollingEnabled(false);

        // Only the more layout gets this view as its click listener here.
        moreLayout.setOnClickListener(this);
    }

    public void setData(VideoArea videoArea) {
        // Stored even when null. A null area leaves the previous texts and list in place, and the
        // more area then opens nothing.
        this.videoArea = videoArea;
        if (videoArea != null) {
            categoryName.setText(videoArea.getName());
            categoryDesc.setText(videoArea.getTitle());

            // A new horizontal layout manager and adapter replace the previous ones on every call.
            LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            subjectList.setLayoutManager(lm);
            subjectAdapter = new VideoAreaAdapter2(getContext(), videoArea.getVideoData());
            subjectList.setAdapter(subjectAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids open the list screen; with no stored area the tap does nothing.
            case R.id.rl_more: case R.id.iv_more:
                // 点击更多，跳转到视频列表
                if (videoArea != null) {
                    // Passes the area's naviId and name, so the list screen receives the values
                    // from the last setData call.
                    VideoListActivity.start(getContext(), videoArea.getNaviId(), videoArea.getName());
                }
                break;
        }
    }
}
