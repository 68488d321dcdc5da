/*
 * resetImage recomputes the frame and a cover-fit matrix whenever the size, image or requested
 * frame changes; onTouchEvent only adds clamped translations to that same matrix, and onDraw
 * paints the mask from the frame. Saving maps the frame back through the inverted matrix into
 * bitmap pixels, draws the crop into a new bitmap on the calling thread, and hands only that
 * bitmap to a new thread for compression. The listener field is read when the result is delivered,
 * so it can be replaced meanwhile.
 */
package com.aldano.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.aldano.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 裁剪图片的View：中间是固定大小的裁剪框（矩形或圆形），框外变暗。
 * 图片缩放到刚好盖满裁剪框，可以单指拖动选择裁剪的部分。
 * saveBitmapToFile把框内的部分缩放到指定大小，在后台线程写成新文件，结果在主线程回调。
 */
public class CropImageView extends ImageView {

    /**
     * The style changes the mask hole, the border and, when saving, whether a transparent PNG is
     * produced.
     */
    public enum Style {
        RECTANGLE, CIRCLE
    }

    private Style focusStyle = Style.RECTANGLE;
    /**
     * Requested frame size in pixels; resetImage shrinks it to fit the view while keeping its
     * ratio.
     */
    private int focusWidth = 250;
    private int focusHeight = 250;
    private OnBitmapSaveCompleteListener listener;

    /**
     * Drawable-to-view transform shared by layout, dragging and cropping; it only ever holds a
     * uniform scale plus a translation.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Frame in view coordinates; it stays empty until the view has a size, which makes onDraw and
     * saving skip.
     */
    private final RectF focusRect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    /**
     * Previous touch point, so each move applies only the delta since the last event.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(ContextCompat.getColor(context, R.color.lib_widget_crop_mask));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setFocusStyle(Style style) {
        this.focusStyle = style;
        invalidate();
    }

    /**
     * 裁剪框宽度（px），超出View时按比例缩小
     */
    public void setFocusWidth(int width) {
        this.focusWidth = width;
        // A new size needs a new frame and a new fit, which also drops any drag offset.
        resetImage();
    }

    public void setFocusHeight(int height) {
        this.focusHeight = height;
        resetImage();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetImage();
    }

    /**
     * 计算居中的裁剪框，并把图片缩放到盖满裁剪框、居中显示
     */
    private void resetImage() {
        // ImageView的构造里可能已经设置图片，那时字段还没初始化
        if (focusRect == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        Drawable drawable = getDrawable();
        // Without a size, or with a non-positive frame, the previous focusRect stays as it was.
        if (width == 0 || height == 0 || focusWidth <= 0 || focusHeight <= 0) {
            return;
        }
        float fw = focusWidth;
        float fh = focusHeight;
        // Shrinks both sides by the same factor and never enlarges. e.g. view 200 x 400 with frame
        // 250 x 250: fit = min(1, 0.8, 1.6) = 0.8, giving a 200 x 200 frame with top 100.
        float fit = Math.min(1f, Math.min(width / fw, height / fh));
        fw *= fit;
        fh *= fit;
        focusRect.set((width - fw) / 2, (height - fh) / 2, (width + fw) / 2, (height + fh) / 2);
        // The frame is updated even without an image, so the mask can still be drawn.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // The larger ratio makes the image cover the frame both ways. e.g. 1000 x 500 into 200 x
        // 200: scale 0.4, shown 400 x 200, translated (-100, 100) in a 200 x 400 view, centred on
        // the frame.
        float scale = Math.max(fw / dw, fh / dh);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((width - dw * scale) / 2, (height - dh * scale) / 2);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on down keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                // 拖动后图片仍要盖满裁剪框
                RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                imageMatrix.mapRect(image);
                // Bounds the step so no image edge moves inside the frame: dx is at most
                // focus.left - image.left and at least focus.right - image.right. e.g. image left
                // -50 and frame left 0 allow dx up to 50.
                dx = Math.max(focusRect.right - image.right, Math.min(focusRect.left - image.left, dx));
                dy = Math.max(focusRect.bottom - image.bottom, Math.min(focusRect.top - image.top, dy));
                imageMatrix.postTranslate(dx, dy);
                setImageMatrix(imageMatrix);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRect.isEmpty()) {
            return;
        }
        // 裁剪框外画半透明遮罩
        maskPath.reset();
        // Outer rectangle clockwise and inner shape counter-clockwise: under the default non-zero
        // winding rule the inner area nets zero and is left unpainted.
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusStyle == Style.CIRCLE) {
            maskPath.addOval(focusRect, Path.Direction.CCW);
        } else {
            maskPath.addRect(focusRect, Path.Direction.CCW);
        }
        canvas.drawPath(maskPath, maskPaint);
        if (focusStyle == Style.CIRCLE) {
            canvas.drawOval(focusRect, borderPaint);
        } else {
            canvas.drawRect(focusRect, borderPaint);
        }
    }

    /**
     * 裁出框内的图片，缩放到 expectWidth x expectHeight（不大于0时保持裁出的大小），
     * 写到 folder 下的新文件。圆形裁剪框且 isSaveRectangle 为false时保存为圆形PNG（框外透明），
     * 否则保存为JPEG。结果在主线程回调 OnBitmapSaveCompleteListener。
     */
    public void saveBitmapToFile(File folder, int expectWidth, int expectHeight, boolean isSaveRectangle) {
        Drawable drawable = getDrawable();
        Bitmap cropped = null;
        boolean circle = focusStyle == Style.CIRCLE && !isSaveRectangle;
        // The file object is passed to the listener even on failure, when it may not exist.
        final File file = new File(folder, "IMG_" + System.currentTimeMillis() + (circle ? ".png" : ".jpg"));
        // Only BitmapDrawable content can be cropped; any other drawable or an empty frame goes
        // straight to the error callback, synchronously on the caller's thread.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && !focusRect.isEmpty()) {
            // 源图可能在页面关闭时被回收，所以裁剪和缩放在主线程做完，后台只负责写文件
            cropped = cropBitmap(((BitmapDrawable) drawable).getBitmap(), expectWidth, expectHeight, circle);
        }
        if (cropped == null) {
            if (listener != null) {
                listener.onBitmapSaveError(file);
            }
            return;
        }
        final Bitmap output = cropped;
        final boolean png = circle;
        // Main-looper handler, so background results always reach the listener on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = writeBitmap(output, file, png);
                // The background thread owns the cropped bitmap and recycles it after writing,
                // whether or not writing succeeded.
                output.recycle();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            listener.onBitmapSaveSuccess(file);
                        } else {
                            listener.onBitmapSaveError(file);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns a new bitmap owned by the caller, or null when the source is recycled, the matrix
     * can't be inverted, the frame misses the bitmap, or memory runs out.
     */
    private Bitmap cropBitmap(Bitmap source, int expectWidth, int expectHeight, boolean circle) {
        if (source.isRecycled()) {
            return null;
        }
        // 裁剪框映射回图片坐标（drawable的大小与位图的像素大小可能因密度不同，需要换算）
        Matrix inverse = new Matrix();
        if (!imageMatrix.invert(inverse)) {
            return null;
        }
        RectF rect = new RectF(focusRect);
        inverse.mapRect(rect);
        // e.g. a drawable reporting 500 wide over a 1000 px bitmap gives sx = 2, so frame x 120 in
        // drawable units becomes pixel 240.
        float sx = (float) source.getWidth() / getDrawable().getIntrinsicWidth();
        float sy = (float) source.getHeight() / getDrawable().getIntrinsicHeight();
        Rect src = new Rect(Math.round(rect.left * sx), Math.round(rect.top * sy),
                Math.round(rect.right * sx), Math.round(rect.bottom * sy));
        // intersect clips src to the bitmap in place and returns false when they don't overlap at
        // all.
        if (!src.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return null;
        }
        int outWidth = expectWidth > 0 ? expectWidth : src.width();
        // drawBitmap stretches src into dst, so an expected size with another ratio distorts the
        // crop.
        int outHeight = expectHeight > 0 ? expectHeight : src.height();
        Bitmap output;
        try {
            // RGB_565 suffices for JPEG, which has no alpha, and halves memory; the circle needs
            // ARGB_8888 for transparent corners.
            output = Bitmap.createBitmap(outWidth, outHeight, circle ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(output);
        RectF dst = new RectF(0, 0, outWidth, outHeight);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (circle) {
            // The oval is drawn opaque first; SRC_IN then keeps source pixels only where the oval
            // is, leaving the corners transparent.
            canvas.drawOval(dst, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(source, src, dst, paint);
        return output;
    }

    private static boolean writeBitmap(Bitmap bitmap, File file, boolean png) {
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 applies to JPEG; PNG is lossless and ignores it. The boolean from
            // compress is what the listener is told.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public interface OnBitmapSaveCompleteListener {

        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(File file);
    }
}
