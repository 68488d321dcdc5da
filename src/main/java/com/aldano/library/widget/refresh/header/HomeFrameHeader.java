/*
 * Default pull-to-refresh header: a row holding a hidden spinner and a hint text, centered in a
 * frame with vertical padding. As a PtrUIHandler, it switches the text between the pull and
 * release hints while the finger drags across the refresh offset. On refresh start it shows the
 * spinner and the refreshing text, on completion it hides the spinner and shows the completed
 * text, and on reset it returns to the pull hint.
 */
package com.aldano.library.widget.refresh.header;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldano.library.R;
import com.aldano.library.widget.refresh.PtrFrameLayout;
import com.aldano.library.widget.refresh.PtrUIHandler;

/**
 * 下拉刷新头部：一个转圈（刷新时显示）和状态文字
 */
public class HomeFrameHeader extends FrameLayout implements PtrUIHandler {

    private final ProgressBar progressBar;
    private final TextView stateText;
    private final int padding;
    // 上一次是否已拉过刷新位置，只在变化时改文字，避免每次移动都重新布局
    private boolean overRefreshOffset;

    public HomeFrameHeader(Context context) {
        super(context);
        // Converts 14 dp of padding and a 20 dp spinner to pixels. At density 2.0 that gives 28 px
        // and 40 px, with a 20 px gap after the spinner.
        padding = (int) (14 * getResources().getDisplayMetrics().density);
        int barSize = (int) (20 * getResources().getDisplayMetrics().density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barSize, barSize);
        barParams.rightMargin = barSize / 2;
        box.addView(progressBar, barParams);
        stateText = new TextView(context);
        stateText.setTextSize(13);
        stateText.setTextColor(ContextCompat.getColor(context, R.color.lib_widget_hint_text));
        stateText.setText(R.string.lib_widget_pull_down);
        box.addView(stateText);
        addView(box, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setPadding(0, padding, 0, padding);
    }

    /**
     * 头部顶部额外留出的距离（px），头部和刷新位置都随之变高
     */
    public void setHeadOffset(int offset) {
        // PtrFrameLayout uses the header's measured height as its refresh offset, so extra top
        // padding also lengthens the pull needed to trigger a refresh.
        setPadding(0, padding + offset, 0, padding);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        overRefreshOffset = false;
        progressBar.setVisibility(GONE);
        stateText.setText(R.string.lib_widget_pull_down);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);
        stateText.setText(R.string.lib_widget_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressBar.setVisibility(GONE);
        stateText.setText(R.string.lib_widget_refresh_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, int offset, int refreshOffset) {
        boolean over = offset >= refreshOffset;
        // Only touch-driven movement changes the hint, so animated moves during refresh or
        // collapse keep the refreshing or completed text.
        if (isUnderTouch && over != overRefreshOffset) {
            overRefreshOffset = over;
            stateText.setText(over ? R.string.lib_widget_release : R.string.lib_widget_pull_down);
        }
    }
}
