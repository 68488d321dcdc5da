/*
 * Supplies a rounded-rectangle outline whose size is computed once from the screen width at
 * construction, so every view it is set on gets the same rectangle and the caller's corner radius.
 */
package com.aldano.gamevideo.ui.widget.video;

import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.library.util.PhoneUtil;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RoundedVideoOutlineProvider extends ViewOutlineProvider {
    private float[] cornerRadii = {0, 0, 0, 0, 0, 0, 0, 0};
    private float cornerRadius;
    private int outlineWidth;
    private int outlineHeight;

    public RoundedVideoOutlineProvider(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        outlineWidth = GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(20.0F, GameVideoApp.app);
        // Height is 9/16 of the width with integer division: for a 1080 screen width and a
        // dipToPixel result of 60, width is 1020 and height is 9180 / 16 = 573.
        outlineHeight = outlineWidth * 9 / 16;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The rectangle ignores the size of the view passed in and uses the values fixed in the
        // constructor.
        outline.setRoundRect(new Rect(0, 0, outlineWidth, outlineHeight), cornerRadius);
    }
}
