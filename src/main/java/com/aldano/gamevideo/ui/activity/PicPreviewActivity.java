/*
 * Full-screen pager of ImageInfo pages. onCreate reads the image list and start index from the
 * launching Intent, hands them to ImagePreviewAdapter and jumps to that page. startExitAnimation
 * only finishes the activity.
 */
package com.aldano.gamevideo.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.ImageInfo;
import com.aldano.gamevideo.ui.adapter.ImagePreviewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：单击时退出
 */
public class PicPreviewActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private List<ImageInfo> images;
    private int currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);
        viewPager = (ViewPager) findViewById(R.id.vp_preview);

        // Expects the list under IMAGE_INFO. A missing extra becomes an empty list, so the adapter
        // never receives null.
        images = (List<ImageInfo>) getIntent().getSerializableExtra("IMAGE_INFO");
        if (images == null) {
            images = new ArrayList<>();
        }
        // Defaults to the first page, and ViewPager clamps an index that is out of range.
        currentItem = getIntent().getIntExtra("CURRENT_ITEM", 0);

        viewPager.setAdapter(new ImagePreviewAdapter(this, images));
        viewPager.setCurrentItem(currentItem);
    }

    /**
     * 关闭页面
     */
    public void startExitAnimation() {
        finish();
    }
}
