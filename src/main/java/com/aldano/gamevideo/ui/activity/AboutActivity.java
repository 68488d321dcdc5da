/*
 * Shows the app version on an about screen with a back button. start launches the screen,
 * getLayoutId supplies the layout, initView binds the views and initData fills in the version
 * text.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.util.DeviceInfo;
import com.aldano.library.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
    private ImageButton backButton;
    private TextView versionText;

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        versionText = (TextView) findViewById(R.id.tv_version);
        // The activity itself is the listener, so this click arrives in onClick below.
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Uses the versionText found in initView, so initView must have run. A version name of 1.0
        // shows as V1.0.
        versionText.setText("V" + DeviceInfo.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The back button behaves exactly like the system back key.
                onBackPressed();
                break;
        }
    }
}
