/*
 * Shows the settings screen: cache size, a masked bound phone number, and rows for about, clearing
 * the cache, changing the password, binding a phone and logging out. initView wires every row to
 * this activity's onClick, and initData fills the labels from UserManager and the two cache
 * directories in GameVideoApp. onClick sends each row to its action, and the account rows first
 * pass through ensureLoggedIn. The cache label is worked out the same way in initData and again
 * after clearCache, so both places must stay in step.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.util.FileUtils;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.dialog.NormalDialog;
import com.aldano.library.util.StringUtil;

/**
 * 设置中心
 */
public class SetupActivity extends BaseActivity {
    private static final String TAG = "SetupActivity";

    private ImageButton backButton;
    private RelativeLayout aboutLayout;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout modifyPasswordLayout;
    private RelativeLayout bindPhoneLayout;
    private RelativeLayout logoutLayout;
    private TextView cacheSizeText;
    private TextView phoneText;
    /**
     * Sum of FileUtils.getDirSize over GameVideoApp.cachePath and GameVideoApp.imagePath; it is
     * set in initData and set again after clearCache.
     */
    private long cacheSize;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetupActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        modifyPasswordLayout = (RelativeLayout) findViewById(R.id.rl_modify_password);
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        logoutLayout = (RelativeLayout) findViewById(R.id.rl_logout);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);

        // Every listener is this activity, so each new clickable row also needs a case in onClick
        // or the default branch ignores it.
        backButton.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //用户未登录不显示登出按钮
        if (!UserManager.getInstance().isLoggedIn()) {
            // Only the logout row reacts to login state; the other rows stay visible and check
            // login when tapped.
            logoutLayout.setVisibility(View.GONE);
        }

        //显示缓存大小
        cacheSize = FileUtils.getDirSize(GameVideoApp.cachePath) + FileUtils.getDirSize(GameVideoApp.imagePath);
        String cacheSizeString = StringUtil.getUnitBySize(cacheSize);
        // If the formatted size is empty, the label keeps whatever text the layout gave it.
        if (!TextUtils.isEmpty(cacheSizeString)) {
            cacheSizeText.setText(cacheSizeString);
        }

        // A stored phone of the literal text "null" counts as no phone, the same test used in
        // onClick.
        if (!TextUtils.isEmpty(UserManager.getInstance().getPhone()) &&
                !TextUtils.equals(UserManager.getInstance().getPhone(), "null")) {
            String phone = UserManager.getInstance().getPhone();
            if (phone.matches(StringUtil.ZHENGZE_PHONE)) {
                // For an 11-digit number such as 12345678901, this keeps characters 0–2 and 8–10
                // and gives "123*****901"; a number that fails the pattern is shown unmasked.
                phone = phone.substring(0, 3) + "*****" + phone.substring(8, 11);
            }
            phoneText.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.rl_about:
                AboutActivity.start(this);
                break;
            case R.id.rl_clear_cache:
                clearCache();
                break;
            case R.id.rl_modify_password:
                // Password change needs a logged-in user with a bound phone; otherwise it shows a
                // toast and does not open FindPasswordActivity.
                if (ensureLoggedIn()) {
                    if (TextUtils.isEmpty(UserManager.getInstance().getPhone()) ||
                            TextUtils.equals(UserManager.getInstance().getPhone(), "null")) {
                        ToastUtil.showToast(getString(R.string.bind_phone_empty));
                    } else
                        FindPasswordActivity.launch(this, getString(R.string.modify_password));
                }
                break;
            case R.id.rl_bind_phone:
                // The reverse of the password case: binding is offered only when no phone, or the
                // literal "null", is stored.
                if (ensureLoggedIn()) {
                    if (!TextUtils.isEmpty(UserManager.getInstance().getPhone()) &&
                            !TextUtils.equals(UserManager.getInstance().getPhone(), "null")) {
                        ToastUtil.showToast(getString(R.string.bind_phone_not_need));
                    } else
                        BindPhoneActivity.start(this);
                }
                break;
            case R.id.rl_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示退出登录提示框
     */
    public void showLogoutDialog() {
        // Only the second button logs out; the first button just dismisses the dialog.
        NormalDialog dialog = new NormalDialog(this);
        dialog.setTextDes(getString(R.string.setup_logout_desc));
        dialog.setButton1(GameVideoApp.getString(R.string.setup_logout_cancel), new NormalDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View view, NormalDialog normalDialog) {
                normalDialog.dismiss();
            }
        });
        dialog.setButton2(GameVideoApp.getString(R.string.setup_logout_ok), new NormalDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View view, NormalDialog normalDialog) {
                normalDialog.dismiss();
                logout();
            }
        });
        dialog.show();
    }

    /**
     * 判断是否登录，未登录时跳转登录页并返回false，已登录返回true
     */
    private boolean ensureLoggedIn() {
        // Returns false and opens LoginActivity when no user is logged in, so callers only need to
        // handle the true case.
        boolean flag;
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginActivity.start(this);
            flag = false;
        } else
            flag = true;
        return flag;
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The screen closes after logout because its phone and logout rows would no longer match
        // the account state.
        UserManager.getInstance().logout(this);
        //退出界面
        finish();
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Deletes both directories and then measures them again instead of showing zero, so the
        // label shows whatever getDirSize still reports afterwards.
        FileUtils.deleteDir(GameVideoApp.cachePath);
        FileUtils.deleteDir(GameVideoApp.imagePath);
        //统计缓存大小
        cacheSize = FileUtils.getDirSize(GameVideoApp.cachePath) + FileUtils.getDirSize(GameVideoApp.imagePath);
        String cacheSizeString = StringUtil.getUnitBySize(cacheSize);
        if (!TextUtils.isEmpty(cacheSizeString)) {
            cacheSizeText.setText(cacheSizeString);
        }

    }
}
