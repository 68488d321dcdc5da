/*
 * Gives an activity swipe-back. It creates a SwipeBackLayout in onCreate and attaches it in
 * onPostCreate, after a subclass's onCreate has set the content view, so the layout wraps that
 * content.
 */
package com.aldano.library.widget.swipeback.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.aldano.library.widget.swipeback.SwipeBackLayout;

/**
 * 支持从左边缘滑动返回的Activity基类。SwipeBackLayout在onCreate中创建，
 * onPostCreate时包到窗口内容外面（子类在onCreate里setContentView即可）
 */
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /**
     * 是否允许滑动返回
     */
    public void setSwipeBackEnable(boolean enable) {
        // Goes straight to the layout, so it must not be called before onCreate has created it.
        mSwipeBackLayout.setEnableGesture(enable);
    }
}
