/*
 * Shows a vertical filter list with a divider line whose visibility depends on where the view
 * sits. A new VideoFilterAdapter is built each time non-empty filter data arrives. The child views
 * are looked up in onFinishInflate, so setData and the line setters must be called after
 * inflation.
 */
package com.aldano.gamevideo.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.VideoFilter;
import com.aldano.gamevideo.ui.adapter.VideoFilterAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;

import java.util.List;

/**
 * 筛选列表
 */

public class FilterView extends LinearLayout {

    private WrapRecyclerView filterList;
    private VideoFilterAdapter adapter;
    private RelativeLayout lineLayout;
    private List<VideoFilter> filters;

    public FilterView(Context context) {
        super(context);
    }

    public FilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        filterList = (WrapRecyclerView)findViewById(R.id.rv_filter);
        lineLayout = (RelativeLayout)findViewById(R.id.rl_line);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        filterList.setLayoutManager(layoutManager);
    }

    public void setData(List<VideoFilter> data){
        // Null or empty data is ignored, so the previous adapter and its rows stay on screen.
        if (data!=null&&data.size()!=0) {
            this.filters = data;
            // A fresh adapter is created per call rather than updating the old one.
            adapter = new VideoFilterAdapter(getContext(),filters);
            filterList.setAdapter(adapter);
        }
    }

    /**
     * 是否设置横线显示
     * @param isShow 显示隐藏标记
     */
    public void setLineVisible(boolean isShow){
        if(isShow){
            lineLayout.setVisibility(VISIBLE);
        }else{
            lineLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置显示位置：列表头部时隐藏横线，悬浮在筛选容器中时显示横线
     * @param isHeader true 作为列表头部，false 悬浮在顶部
     */
    public void setHeaderMode(boolean isHeader){
        // The mode is the inverse of line visibility: as a list header the line is hidden, and
        // when floating at the top it is shown.
        setLineVisible(!isHeader);
    }
}
