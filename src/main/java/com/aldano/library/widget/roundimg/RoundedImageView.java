/*
 * Clips the drawn image to a circle when the view is square and to a rounded rectangle otherwise.
 * onDraw renders the image into an offscreen layer, masks it with a DST_IN shape, then restores
 * the layer.
 */
package com.aldano.library.widget.roundimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形或圆角的ImageView（头像、封面）。
 * 正方形的View画成圆形（头像），其余按4dp圆角画（封面）
 */
public class RoundedImageView extends ImageView {

    private float cornerRadius;
    private final RectF rect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels: at density 2.0 that is 8 px. It is fixed once here.
        cornerRadius = 4 * getResources().getDisplayMetrics().density;
        // 只保留遮罩范围内的图像
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // The offscreen layer confines DST_IN to the image. On the bare canvas it would also cut
        // away what the parent drew beneath.
        int count = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        if (getWidth() == getHeight()) {
            canvas.drawOval(rect, maskPaint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, maskPaint);
        }
        canvas.restoreToCount(count);
    }
}
