package com.aldano.gamevideo.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.ImageInfo;
import com.aldano.gamevideo.ui.adapter.ImagePreviewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：从点击的小图位置放大进入，单击或下拉时缩回小图位置退出
 */
public class PicPreviewActivity extends AppCompatActivity {
    private static final long ANIM_DURATION = 300;

    private ViewPager viewPager;
    private List<ImageInfo> images;
    private int currentItem;
    private boolean exiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);
        viewPager = (ViewPager) findViewById(R.id.vp_preview);

        images = (List<ImageInfo>) getIntent().getSerializableExtra("IMAGE_INFO");
        if (images == null) {
            images = new ArrayList<>();
        }
        currentItem = getIntent().getIntExtra("CURRENT_ITEM", 0);

        viewPager.setAdapter(new ImagePreviewAdapter(this, images));
        viewPager.setCurrentItem(currentItem);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                startEnterAnimation();
            }
        });
    }

    /**
     * 从点击的小图位置放大到全屏
     */
    private void startEnterAnimation() {
        float[] thumb = getThumbTransform(viewPager.getCurrentItem());
        if (thumb != null) {
            viewPager.setPivotX(0);
            viewPager.setPivotY(0);
            viewPager.setScaleX(thumb[0]);
            viewPager.setScaleY(thumb[1]);
            viewPager.setTranslationX(thumb[2]);
            viewPager.setTranslationY(thumb[3]);
            viewPager.setAlpha(0);
            viewPager.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).alpha(1)
                    .setDuration(ANIM_DURATION).start();
        }
    }

    /**
     * 缩回到小图位置并淡出，动画结束后关闭页面
     */
    public void startExitAnimation() {
        if (exiting) {
            return;
        }
        exiting = true;
        ViewPropertyAnimator animator = viewPager.animate().alpha(0).setDuration(ANIM_DURATION);
        float[] thumb = getThumbTransform(viewPager.getCurrentItem());
        if (thumb != null) {
            viewPager.setPivotX(0);
            viewPager.setPivotY(0);
            animator.scaleX(thumb[0]).scaleY(thumb[1]).translationX(thumb[2]).translationY(thumb[3]);
        }
        animator.withEndAction(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }).start();
    }

    /**
     * 预览页与该图片小图重合时的缩放、平移（以左上角为支点）
     *
     * @return {scaleX, scaleY, translationX, translationY}，小图位置未知时为 null
     */
    private float[] getThumbTransform(int position) {
        if (position < 0 || position >= images.size() || viewPager.getWidth() == 0 || viewPager.getHeight() == 0) {
            return null;
        }
        ImageInfo info = images.get(position);
        if (info.imageViewWidth <= 0 || info.imageViewHeight <= 0) {
            return null;
        }
        // 预览页未平移、缩放时在窗口中的位置
        int[] location = new int[2];
        ((View) viewPager.getParent()).getLocationInWindow(location);
        return new float[]{(float) info.imageViewWidth / viewPager.getWidth(),
                (float) info.imageViewHeight / viewPager.getHeight(),
                info.imageViewX - location[0] - viewPager.getLeft(),
                info.imageViewY - location[1] - viewPager.getTop()};
    }

    @Override
    public void onBackPressed() {
        startExitAnimation();
    }
}
