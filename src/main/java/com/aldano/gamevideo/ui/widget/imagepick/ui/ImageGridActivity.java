/*
 * Lets the user pick one image from the device's media store in a three-column grid and returns it
 * to the caller. initData queries the media store on a background thread, newest first. Back on
 * the main thread it publishes the result to the ImagePicker singleton as a single folder and
 * copies that folder's current images into the list the adapter shares. A tap clears ImagePicker's
 * selection, selects the tapped item and finishes with RESULT_OK, carrying the file Uri and the
 * selected list. An empty-state text shows when no readable image is found.
 */
package com.aldano.gamevideo.ui.widget.imagepick.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.ImagePicker;
import com.aldano.gamevideo.ui.widget.imagepick.bean.ImageFolder;
import com.aldano.gamevideo.ui.widget.imagepick.bean.ImageItem;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本机图片列表：点选一张后返回 RESULT_OK，data 为该图片的文件 Uri，
 * ImagePicker.EXTRA_RESULT_ITEMS 为选中的图片列表
 */
public class ImageGridActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Column count shared by the grid layout manager and the adapter's square cell size, so both
     * change together.
     */
    private static final int COLUMNS = 3;

    private ImageButton backButton;
    private TextView emptyText;
    private RecyclerView imageList;
    private ImageGridAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_grid;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        imageList = (RecyclerView) findViewById(R.id.rv_image);
        imageList.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        adapter = new ImageGridAdapter(this, images);
        adapter.setOnItemClickListener(this);
        imageList.setAdapter(adapter);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The media query runs on a worker thread, and its result is posted back because the
        // shared list and the views are only changed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ImageItem> items = queryImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed while the query ran; returning here keeps
                        // ImagePicker and the views of a finished screen untouched.
                        if (isFinishing()) {
                            return;
                        }
                        ImageFolder folder = new ImageFolder();
                        folder.images = items;
                        // The result becomes one folder at index 0, and only then is
                        // getCurrentImages read: setFolders must come before setCurrentFolderIndex
                        // and before the read.
                        ImagePicker.getInstance().setFolders(new ArrayList<>(Collections.singletonList(folder)));
                        ImagePicker.getInstance().setCurrentFolderIndex(0);
                        images.clear();
                        images.addAll(ImagePicker.getInstance().getCurrentImages());
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * 查询本机所有图片，新的在前
     */
    private ArrayList<ImageItem> queryImages() {
        ArrayList<ImageItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the file-path column is read; sorting by DATE_ADDED descending puts the newest
            // images first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(index);
                    // Rows whose path is null or whose file no longer exists are dropped, so every
                    // item can later be turned into a file Uri.
                    if (path != null && new File(path).exists()) {
                        ImageItem item = new ImageItem();
                        item.path = path;
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // 没有读取权限等情况下显示为空
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when the query or a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public void onItemClick(View itemView, int position, long id) {
        // position indexes the same list the adapter shows.
        ImageItem item = images.get(position);
        // Clearing before selecting keeps any earlier selection out of the returned list.
        ImagePicker.getInstance().clearSelected();
        ImagePicker.getInstance().onItemSelected(position, item, true);
        Intent data = new Intent();
        data.setData(Uri.fromFile(new File(item.path)));
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, ImagePicker.getInstance().getSelectedImages());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    static class ImageGridAdapter extends BaseRecyclerAdapter<ImageItem> {
        private Context context;
        private int itemSize;

        ImageGridAdapter(Context context, List<ImageItem> datas) {
            super(datas);
            this.context = context;
            // Cell side is a third of the screen width, computed once at construction, e.g. 1080
            // px gives 360 px squares.
            itemSize = GameVideoApp.getScreenWidth() / COLUMNS;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout's own root size is dropped;
            // onBindViewHolder sets the size instead.
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image_grid, null));
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, ImageItem data) {
            // Null rows are left unbound.
            if (data == null)
                return;
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            ImageLoader.getInstance().loadImage(context, data.path, R.drawable.ic_def_cover, ((ImageViewHolder) holder).image);
        }

        static class ImageViewHolder extends BaseRecyclerViewHolder {
            ImageView image;

            ImageViewHolder(View v) {
                super(v);
                image = (ImageView) v.findViewById(R.id.iv_image);
            }
        }
    }
}
