/*
 * Runs the system image picker or the camera for other screens and reports the outcome through
 * EventManager's EVENT_PHOTO_PICKED event. The intent action chosen by the caller picks the source
 * in initView. The camera writes to a Uri taken from ImagePicker; its path is saved in
 * onSaveInstanceState and handed back to ImagePicker when the activity is recreated.
 * onActivityResult turns the returned Uri into a file path and either sends it with arg 0, or,
 * when EXTRA_NEED_CROP is set, asks for storage read permission and passes the path to
 * ImageCropActivity. Most branches close the page, but a pick with no data, a missing camera file
 * or a refused permission leave it open.
 */
package com.aldano.gamevideo.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.ImagePicker;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.util.UriUtils;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.log.DLOG;
import com.aldano.library.runtime.event.EventManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.List;

/**
 * 本地相册
 */
public class GetPhotoActivity extends BaseActivity{
    /**
     * Request codes for the two system activities, matched again in onActivityResult.
     */
    public static final int REQUEST_PICK_PHOTO = 998;
    public static final int REQUEST_TAKE_PHOTO = 999;

    /**
     * Actions the caller sets on the intent to choose gallery or camera; with any other action
     * neither is started.
     */
    public static final String ACTION_PICK_PHOTO = "pick_photo";
    public static final String ACTION_TAKE_PHOTO = "take_photo";

    public static final String EXTRA_NEED_CROP = "need_crop";
    /**
     * Read from EXTRA_NEED_CROP with false as the default; when true, a resolved path goes to
     * ImageCropActivity instead of straight into the event.
     */
    private boolean needCrop = false;

    /**
     * Holds either the camera output Uri set in initView or the Uri a picker returned;
     * onSaveInstanceState stores its path.
     */
    private Uri photoUri;
    public String imagePath;

    /**
     * On recreation the saved path is handed back to ImagePicker as a file Uri, the same step
     * onRestoreInstanceState repeats.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        if(savedInstanceState!=null){
            String path = savedInstanceState.getString("image_path");
            if(!TextUtils.isEmpty(path)) {
                ImagePicker.getInstance().setPhotoUri(Uri.fromFile(new File(path)));
            }
        }
    }

    @Override
    public void initView() {
        if(getIntent()!=null){
            needCrop = getIntent().getBooleanExtra(EXTRA_NEED_CROP, false);
            String action = getIntent().getAction();
            if(ACTION_PICK_PHOTO.equals(action)){
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivityForResult(i, REQUEST_PICK_PHOTO);
            }else if(ACTION_TAKE_PHOTO.equals(action)){
                try{
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // EXTRA_OUTPUT is added only when some app can handle the capture intent, but
                    // the activity is started either way; any exception shows the
                    // R.string.insert_sdcard toast and closes the page.
                    if (i.resolveActivity(getPackageManager()) != null) {
                        photoUri = ImagePicker.getInstance().getPhotoUri();
                        i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    }
                    startActivityForResult(i,REQUEST_TAKE_PHOTO);
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showToast(getString(R.string.insert_sdcard));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(photoUri!=null) {
            // Only the Uri's path is stored; both restore steps rebuild a file Uri from it.
            outState.putString("image_path", photoUri.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("image_path");
        if(!TextUtils.isEmpty(path)) {
            ImagePicker.getInstance().setPhotoUri(Uri.fromFile(new File(path)));
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, cancel included, sends EVENT_PHOTO_PICKED with arg 1 and closes the
        // page. The success paths send EVENT_PHOTO_PICKED with arg 0 and the path.
        if(resultCode!= RESULT_OK){
            EventManager.ins().sendEvent(EventCodes.EVENT_PHOTO_PICKED, 1, 0, null);
            finish();
            return ;
        }
        switch (requestCode){
            case REQUEST_PICK_PHOTO:
                // A pick result without a data Uri sends no event and leaves the page open.
                if(data!=null&&data.getData()!=null){
                    String path = null;
                    photoUri = data.getData();
                    try{
                        // A failed lookup is only logged and leaves path null, which skips
                        // cropping and sends the event with a null path.
                        path = UriUtils.getPathFromUri(this, photoUri);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // With cropping requested, the file goes to ImageCropActivity, which sends its
                    // own EVENT_PHOTO_PICKED event. Otherwise the path is sent directly.
                    if(needCrop && path!=null) {
                        DLOG.d("photo", "path:" + path);
                        requestPermissionAndCrop(new File(path).getAbsolutePath());
                    }else{
                        EventManager.ins().sendEvent(EventCodes.EVENT_PHOTO_PICKED, 0, 0, path);
                        finish();
                    }
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // Starts as an empty string; the lookup below replaces it when it succeeds.
                String path = "";
                try{
                    path = UriUtils.getPathFromUri(this, photoUri);
                }catch (Exception e){
                    e.printStackTrace();
                }
                File file = new File(path);
                // The photo must exist on disk; otherwise only a toast is shown and the page stays
                // open.
                if(file!=null && file.exists()){
                    // After the camera, cropping also requires ImagePicker's preview to be off;
                    // with preview on, the path is sent directly.
                    if(needCrop && path!=null &&!ImagePicker.getInstance().isPreviewEnabled()) {
                        DLOG.d("photo", "path:" + path);
                        requestPermissionAndCrop(new File(path).getAbsolutePath());
                    }else{
                        // Unlike the pick branch, this one also sets RESULT_OK for the caller
                        // before sending the event.
                        setResult(RESULT_OK);
                        finish();
                        EventManager.ins().sendEvent(EventCodes.EVENT_PHOTO_PICKED, 0, 0, path);
                    }
                }else{
                    ToastUtil.showToast(getString(R.string.photo_empty));
                }
                break;
        }
    }

    String getPathFromUri(Uri uri){
        String path = null;
        if(uri!=null && uri.toString().startsWith("file://")){
            path = uri.toString().substring("file://".length());
        }else{
            Cursor cursor = managedQuery(uri, new String[]{ MediaStore.MediaColumns.DATA }, null, null, null);
            if(cursor!=null){
                int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                path = cursor.getString(index);
            }
        }
        return path;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void requestPermissionAndCrop(final String pickedPath){
        // Asks for READ_EXTERNAL_STORAGE under request code 102 and shows the library's rationale
        // dialog when asked to.
        AndPermission.with(this).requestCode(102).permission(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
        ).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                AndPermission.rationaleDialog(GetPhotoActivity.this, rationale).show();
            }
        }) .callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> permissions) {
                // Success is re-checked with hasPermission. If it holds, the path goes to
                // ImageCropActivity and this page closes; if not, the settings dialog is offered.
                if (AndPermission.hasPermission(GetPhotoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(GetPhotoActivity.this, ImageCropActivity.class);
                    intent.putExtra("image_pick_path", pickedPath);
                    startActivity(intent);
                    finish();
                } else {
                    AndPermission.defaultSettingDialog(GetPhotoActivity.this).show();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> permissions) {
                // On refusal the settings dialog appears only for a permanent denial; in both
                // cases this page stays open.
                if (AndPermission.hasAlwaysDeniedPermission(GetPhotoActivity.this, permissions)) {
                    AndPermission.defaultSettingDialog(GetPhotoActivity.this).show();
                }
            }
        })
                .start();
    }
}
