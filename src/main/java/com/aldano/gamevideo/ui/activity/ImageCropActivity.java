/*
 * Lets the user crop a picked image and publishes the saved file to the rest of the app. onCreate
 * reads the crop and output settings and the current selection from the ImagePicker singleton, and
 * the source path from the "image_pick_path" extra. It then decodes a bitmap sampled down to about
 * screen size into the CropImageView. Tapping finish has the view save to ImagePicker's camera
 * file. Its success callback sends EVENT_PHOTO_PICKED, drops the first selected item, appends the
 * new file and returns the list with result code 1004. onDestroy recycles the decoded bitmap.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.ImagePicker;
import com.aldano.gamevideo.ui.widget.imagepick.bean.ImageItem;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.widget.CropImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 裁剪图片
 */
public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener, CropImageView.OnBitmapSaveCompleteListener {

    private ImageButton backButton;
    private TextView finishButton;
    private CropImageView cropView;

    /**
     * The list returned by ImagePicker; onBitmapSaveSuccess edits it in place before returning it
     * to the caller.
     */
    private ArrayList<ImageItem> selectedItems;

    private int outputWidth;
    private int outputHeight;
    /**
     * Taken from isCropEnabled and passed with the output size as the last argument of
     * saveBitmapToFile.
     */
    private boolean fixedOutput;
    private String pickPath;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        backButton = (ImageButton) findViewById(R.id.ib_back);
        finishButton = (TextView) findViewById(R.id.tv_finish);
        cropView = (CropImageView) findViewById(R.id.cv_crop_image);
        cropView.setOnBitmapSaveCompleteListener(this);

        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        selectedItems = ImagePicker.getInstance().getSelectedImages();
        outputWidth = ImagePicker.getInstance().getCropWidth();
        outputHeight = ImagePicker.getInstance().getCropHeight();
        fixedOutput = ImagePicker.getInstance().isCropEnabled();
        pickPath = getIntent().getStringExtra("image_pick_path");

        cropView.setFocusStyle(ImagePicker.getInstance().getCropStyle());
        cropView.setFocusWidth(ImagePicker.getInstance().getMaxWidth());
        cropView.setFocusHeight(ImagePicker.getInstance().getMaxHeight());

        loadBitmap();
    }

    private void loadBitmap() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the image bounds into options, so the sample size can be
        // chosen before any pixels are decoded.
        BitmapFactory.decodeFile(pickPath, options);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        options.inSampleSize = calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
        options.inJustDecodeBounds = false;
        this.bitmap = BitmapFactory.decodeFile(pickPath, options);
        cropView.setImageBitmap(this.bitmap);
    }

    /**
     * Returns 1 unless the image exceeds the screen in either dimension; otherwise it divides the
     * longer side by the matching limit and truncates. A 4000x3000 photo on a 1080x1920 screen
     * gives 4000/1080 = 3.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = width / reqWidth;
            } else {
                inSampleSize = height / reqHeight;
            }

        }

        return inSampleSize;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            finish();

        } else if (id == R.id.tv_finish) {
            // The crop is written to ImagePicker's camera file, and the outcome arrives in
            // onBitmapSaveSuccess or onBitmapSaveError.
            cropView.saveBitmapToFile(ImagePicker.getInstance().getCameraFile(this), outputWidth, outputHeight, fixedOutput);

        }
    }

    /**
     * 保存裁剪后的图片
     */
    @Override
    public void onBitmapSaveSuccess(File file) {
        // Listeners of EVENT_PHOTO_PICKED get the cropped file path with arg 0, the same form
        // GetPhotoActivity sends for uncropped images.
        EventManager.ins().sendEvent(EventCodes.EVENT_PHOTO_PICKED, 0, 0, file.getAbsolutePath());

        // Removing index 0 and then appending puts the new crop at the end of the list; with a
        // single selected item it simply replaces it.
        if (selectedItems != null && selectedItems.size() > 0) {
            selectedItems.remove(0);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        selectedItems.add(item);
        Intent intent = new Intent();
        intent.putExtra("extra_result_items", selectedItems);
        // The caller receives the list under "extra_result_items" with result code 1004 rather
        // than RESULT_OK.
        setResult(1004, intent);
        finish();
    }

    /**
     * 保存裁剪图片失败
     */
    @Override
    public void onBitmapSaveError(File file) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check avoids a second recycle, and recycling frees the bitmap's pixel
        // memory once the page is gone.
        if(bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
    }
}
