package com.aldano.library.widget.roundimg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aldano.library.R;

/**
 * 圆形或圆角的ImageView（头像、封面）。
 * 布局里没写 app:riv_oval 时，正方形的View画成圆形（头像），其余按圆角画（封面）；
 * app:riv_oval="true"/"false" 强制圆形/圆角；app:riv_corner_radius 为圆角半径，默认4dp，0为直角
 */
public class RoundedImageView extends ImageView {

    // null表示按形状决定：正方形为圆形
    private Boolean oval;
    private float cornerRadius;
    private final RectF rect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        if (a.hasValue(R.styleable.RoundedImageView_riv_oval)) {
            oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        }
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius,
                4 * getResources().getDisplayMetrics().density);
        a.recycle();
        // 只保留遮罩范围内的图像
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean drawOval = oval != null ? oval : getWidth() == getHeight();
        if (!drawOval && cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        int count = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        if (drawOval) {
            canvas.drawOval(rect, maskPaint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, maskPaint);
        }
        canvas.restoreToCount(count);
    }
}
