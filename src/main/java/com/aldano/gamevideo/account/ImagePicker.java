/*
 * Keeps one process-wide picker state. That state holds the option flags read by the picker
 * screens, the loaded image folders, the live list of selected images and the listeners told of
 * each selection change. takePhoto and pickPhoto first ask for the needed runtime permission, then
 * open GetPhotoActivity with an action string and a need_crop flag. takePhoto also prepares a
 * timestamped target file beforehand, so getPhotoFile and getPhotoUri name where the shot lands.
 * Selection flows through onItemSelected, which edits selectedImages and then notifies every
 * registered ImageSelectListener. reset ends a session but leaves the option flags as they are.
 */
package com.aldano.gamevideo.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.ui.activity.GetPhotoActivity;
import com.aldano.gamevideo.ui.widget.imagepick.ImagePickUtils;
import com.aldano.gamevideo.ui.widget.imagepick.bean.ImageFolder;
import com.aldano.gamevideo.ui.widget.imagepick.bean.ImageItem;
import com.aldano.gamevideo.ui.widget.imagepick.ui.ImageGridActivity;
import com.aldano.library.log.DLOG;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.widget.CropImageView;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImagePicker {
    // 请求码
    public static final int REQUEST_TAKE_PHOTO = 1001;
    /**
     * Together with REQUEST_TAKE_PHOTO above, these are request codes for startActivityForResult;
     * takePhoto uses REQUEST_TAKE_PHOTO and openImageGrid uses REQUEST_IMAGE_GRID, so the calling
     * Activity's onActivityResult must compare against these values.
     */
    public static final int REQUEST_PICK_PHOTO = 1002;
    public static final int REQUEST_CROP = 1003;
    public static final int REQUEST_PREVIEW = 1004;
    public static final int REQUEST_PERMISSION_CAMERA = 1005;
    public static final int REQUEST_IMAGE_GRID = 1006;
    public static final int REQUEST_RESULT = 1007;

    /**
     * Intent extra keys shared between the picker screens; a value written under one of these must
     * be read back with the same constant.
     */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";

    /**
     * Single shared instance, so options set before opening the picker stay in force for every
     * screen until changed or the process ends.
     */
    private static ImagePicker instance;

    private File cameraFile; // 图片存放目录
    private File photoFile; // 拍照时保存图片的文件
    /**
     * Uri form of photoFile, set by createPhotoFile or replaced by setPhotoUri; getPhotoUri reads
     * its path, so one of those must run before it.
     */
    private Uri photoUri;
    private boolean cropEnabled = false;
    private int cropWidth = 800;
    private int cropHeight = 800;
    /**
     * Field initialisers run on the first getInstance call, so GameVideoApp must already have its
     * screen width and app context by then; the value is the screen width less dipToPixel(30).
     */
    private int maxWidth = GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(30.0F, GameVideoApp.app);
    /**
     * Copied from maxWidth once during construction, so a later setMaxWidth does not change
     * maxHeight.
     */
    private int maxHeight = maxWidth;
    private CropImageView.Style cropStyle = CropImageView.Style.RECTANGLE;
    private boolean showCamera = true;
    private int selectLimit = 9;
    private boolean multiSelect = true;
    private boolean showGif = true;
    private boolean previewEnabled = false;
    private List<ImageFolder> folders;
    /**
     * Created once and never replaced; reset and clearSelected only empty it, so a reference taken
     * from getSelectedImages stays live and sees later changes.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Null until the first addListener, and set back to null by reset.
     */
    private List<ImageSelectListener> listeners;
    /**
     * Index into folders used by getCurrentImages; reset returns it to 0.
     */
    private int currentFolderIndex = 0;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isShowGif() {
        return showGif;
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public CropImageView.Style getCropStyle() {
        return cropStyle;
    }

    public void setCropStyle(CropImageView.Style cropStyle) {
        this.cropStyle = cropStyle;
    }

    /**
     * Built lazily from GameVideoApp.imagePath on the first call and kept afterwards;
     * setCameraFile replaces it.
     */
    public File getCameraFile(Context context) {
        if (cameraFile == null) {
            cameraFile = new File(GameVideoApp.imagePath);
        }
        return cameraFile;
    }

    public void setCameraFile(File cameraFile) {
        this.cameraFile = cameraFile;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public List<ImageFolder> getFolders() {
        return folders;
    }

    public void setFolders(List<ImageFolder> folders) {
        this.folders = folders;
    }

    public int getCurrentFolderIndex() {
        return currentFolderIndex;
    }

    public void setCurrentFolderIndex(int currentFolderIndex) {
        this.currentFolderIndex = currentFolderIndex;
    }

    /**
     * Needs setFolders to have stored a list that holds currentFolderIndex. With folders null this
     * throws NullPointerException, and an index past the end throws IndexOutOfBoundsException. The
     * folder's own images list is returned, not a copy.
     */
    public ArrayList<ImageItem> getCurrentImages() {
        return folders.get(currentFolderIndex).images;
    }

    /**
     * Matching goes through List.contains, so it depends on ImageItem's equals.
     */
    public boolean isSelected(ImageItem item) {
        return selectedImages.contains(item);
    }

    public int getSelectedCount() {
        return selectedImages == null ? 0 : selectedImages.size();
    }

    /**
     * Returns the live list; edits made through it bypass onItemSelected and reach no listener.
     */
    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void clearSelected() {
        if (selectedImages != null) {
            selectedImages.clear();
        }
    }

    /**
     * Drops listeners and folders and empties the selection. The crop and selection options,
     * cameraFile, photoFile and photoUri keep their values.
     */
    public void reset() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        if (folders != null) {
            folders.clear();
            folders = null;
        }
        if (selectedImages != null) {
            selectedImages.clear();
        }
        currentFolderIndex = 0;
    }

    /**
     * context must be an Activity, because the launch casts it for startActivityForResult;
     * needCrop is only forwarded to GetPhotoActivity.
     */
    public void takePhoto(final Context context, final boolean needCrop) {
        // AndPermission drives the flow: the rationale dialog appears when the system asks for
        // one, then onSucceed or onFailed is called with request code 101.
        com.yanzhenjie.permission.AndPermission.with(context)
                .requestCode(101)
                .permission(new String[]{Manifest.permission.CAMERA})
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        com.yanzhenjie.permission.AndPermission.rationaleDialog(context, rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // Rechecks the grant before using the camera; if it is still missing, the
                        // settings dialog is shown instead of launching.
                        if (com.yanzhenjie.permission.AndPermission.hasPermission(context, new String[]{Manifest.permission.CAMERA})) {
                            // The target file and Uri are prepared before launching, so the result
                            // handler can find them through getPhotoFile and getPhotoUri.
                            createPhotoFile();
                            Intent intent = new Intent(context, GetPhotoActivity.class);
                            intent.setAction("take_photo");
                            intent.putExtra("need_crop", needCrop);
                            ((Activity) context).startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                        } else {
                            com.yanzhenjie.permission.AndPermission.defaultSettingDialog(context).show();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // Only a permanent denial leads to the settings dialog; an ordinary denial
                        // ends silently and the user can try again.
                        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions)) {
                            com.yanzhenjie.permission.AndPermission.defaultSettingDialog(context).show();
                        }
                    }
                })
                .start();
    }

    // 使用GetPhotoActivity统一调用图片选择器
    public void pickPhoto(final Context context, final boolean needCrop) {
        // Same permission flow as takePhoto, but for READ_EXTERNAL_STORAGE with request code 102.
        com.yanzhenjie.permission.AndPermission.with(context)
                .requestCode(102)
                .permission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        com.yanzhenjie.permission.AndPermission.rationaleDialog(context, rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if (com.yanzhenjie.permission.AndPermission.hasPermission(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                            Intent intent = new Intent(context, GetPhotoActivity.class);
                            intent.setAction("pick_photo");
                            intent.putExtra("need_crop", needCrop);
                            // Started with startActivity rather than for a result, so no
                            // onActivityResult reaches the caller, and no photo file is prepared
                            // on this path.
                            context.startActivity(intent);
                        } else {
                            com.yanzhenjie.permission.AndPermission.defaultSettingDialog(context).show();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions)) {
                            com.yanzhenjie.permission.AndPermission.defaultSettingDialog(context).show();
                        }
                    }
                }).start();
    }

    public void openImageGrid(Context context) {
        // context must be an Activity; the result comes back under REQUEST_IMAGE_GRID.
        Intent intent = new Intent(context, ImageGridActivity.class);
        ((Activity) context).startActivityForResult(intent, REQUEST_IMAGE_GRID);
    }

    public void createPhotoFile() {
        if (ImagePickUtils.isExternalStorageAvailable()) {
            // With external storage available the target directory is DCIM/camera under its root;
            // otherwise the device data directory is used.
            photoFile = new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/");
        } else {
            photoFile = Environment.getDataDirectory();
        }
        // createImageFile makes the directory if needed and returns a File named from the current
        // second; the image file itself is not created here.
        photoFile = createImageFile(photoFile, "IMG_", ".jpg");
        photoUri = Uri.fromFile(photoFile);
    }

    public void setPhotoUri(Uri uri) {
        this.photoUri = uri;
    }

    public Uri getPhotoUri() {
        DLOG.d("photo", "image uri path = " + photoUri.getPath());
        return photoUri;
    }

    /**
     * Creates baseDir with its parents when it is missing or not a directory. It then returns a
     * File named prefix + yyyyMMdd_HHmmss + suffix, for example IMG_ followed by eight date
     * digits, an underscore, six time digits and .jpg. Two calls within the same second give the
     * same name.
     */
    public static File createImageFile(File baseDir, String prefix, String suffix) {
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            baseDir.mkdirs();
        }
        // A fixed locale keeps the timestamp digits the same whatever the device's default locale
        // is.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String timestamp = timeStampFormat.format(new Date(System.currentTimeMillis()));
        String imageFileName = prefix + timestamp + suffix;

        return new File(baseDir, imageFileName);
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file's Uri so the media store indexes it
     * and galleries can list it.
     */
    public static void scanFile(Context context, File file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanIntent);
    }

    /**
     * 图片选中的监听回调
     */
    public void addListener(ImageSelectListener listener) {
        // The list is created on first use; a listener added twice is kept twice and called twice
        // per change.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(ImageSelectListener listener) {
        if (listeners != null) {
            // List.remove drops only the first matching entry; nothing happens when no listener
            // was ever added.
            listeners.remove(listener);
        }
    }

    /**
     * Edits the shared selection, then notifies listeners in registration order. selectLimit and
     * multiSelect are not consulted here, so callers enforce them. Adding an item already present
     * stores it again, and removal drops its first occurrence.
     */
    public void onItemSelected(int position, ImageItem item, boolean isAdd) {
        if (isAdd) {
            selectedImages.add(item);
        } else {
            selectedImages.remove(item);
        }
        notifySelected(position, item, isAdd);
    }

    private void notifySelected(int position, ImageItem item, boolean isAdd) {
        if (listeners != null) {
            // The loop walks the live list, so a listener must not add or remove listeners inside
            // onImageSelected or iteration throws ConcurrentModificationException.
            for (ImageSelectListener l : listeners) {
                l.onImageSelected(position, item, isAdd);
            }
        }
    }

    /**
     * Called for every change made through onItemSelected; position is passed through as given,
     * and isAdd is true when the item was added.
     */
    public interface ImageSelectListener {
        void onImageSelected(int position, ImageItem item, boolean isAdd);
    }

}
