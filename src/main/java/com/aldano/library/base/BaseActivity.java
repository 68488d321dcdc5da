/*
 * Base activity with a fixed onCreate sequence: onBeforeSetContentLayout, super.onCreate,
 * registration with ActivityManager, the layout if one is given, init, left-edge swipe-back,
 * initView, setStatusBar, and finally initData. It keeps one lazily created LoadingDialog, reports
 * each page and session to MobclickAgent in onResume and onPause, and in onDestroy deregisters
 * itself and cancels OkGo requests tagged "BaseActivity".
 */
package com.aldano.library.base;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.aldano.library.R;
import com.aldano.library.dialog.LoadingDialog;
import com.aldano.library.runtime.ActivityManager;
import com.aldano.library.util.SystemBarHelper;
import com.aldano.library.widget.swipeback.SwipeBackLayout;
import com.aldano.library.widget.swipeback.app.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends SwipeBackActivity implements View.OnClickListener,BaseViewInterface {
    private static final String TAG = "BaseActivity";

    private LoadingDialog mLoadingDialog;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    @TargetApi(16)
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any content view is set.
        onBeforeSetContentLayout();

        super.onCreate(savedInstanceState);

        ActivityManager.ins().addActivity(this);

        // The default of 0 sets no layout here, so the subclass must set its own content.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }

        // init runs after the content is set but before the swipe-back setup and initView.
        init(savedInstanceState);

        // 左边缘滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        initView();
        setStatusBar();
        initData();
    }

    // 这个方法在调用setContentView()之前调用
    protected void onBeforeSetContentLayout() {

    }

    protected void init(Bundle savedInstanceState) {

    }

    protected int getLayoutId() {
        return 0;
    }

    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On MIUI 6+, Flyme 4+ or API 23+, dark status-bar mode is turned on with the light
            // tint. Other devices on API 19+ get only the dark tint, and below API 19 nothing
            // changes.
            if (SystemBarHelper.isMIUI6Later() || SystemBarHelper.isFlyme4Later() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemBarHelper.setStatusBarDarkMode(this, true);
                SystemBarHelper.tintStatusBar(this, ContextCompat.getColor(this, R.color.status_bar_light), 0);
            } else {
                SystemBarHelper.tintStatusBar(this, ContextCompat.getColor(this, R.color.status_bar_dark), 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.ins().finishActivity(this);
        // Cancels only requests tagged "BaseActivity", not ones tagged with the subclass's name.
        OkGo.getInstance().cancelTag(TAG);
    }

    /**
     * 显示加载的Dailog
     */
    protected void showLoadingDialog() {
        // One dialog is created on first use and reused by every showLoadingDialog overload.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * 显示加载的Dailog
     */
    protected void showLoadingDialog(DialogInterface.OnDismissListener listener) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // The listener stays on the reused dialog, so later calls to the plain show methods still
        // trigger it.
        mLoadingDialog.setOnDismissListener(listener);
        mLoadingDialog.show();
    }

    /**
     * 显示加载的Dailog
     */
    protected void showLoadingDialog(int stringId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // The content text also stays for later shows that do not set it.
        mLoadingDialog.setContent(getResources().getString(stringId));
        mLoadingDialog.show();
    }

    /**
     * 隐藏加载的Dailog
     */
    protected void hideLoadingDialog() {
        // Does nothing if the dialog was never created or is not showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name is the runtime subclass's full class name, which matches the onPageStart
        // call in onResume.
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }
}
