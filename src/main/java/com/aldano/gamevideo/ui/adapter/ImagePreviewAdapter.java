/*
 * Pages through a list of ImageInfo entries with one DragPhotoView per page and loads each page's
 * large image asynchronously as a bitmap. The adapter registers itself as the tap and exit
 * listener of every page. Both events cast the Context to PicPreviewActivity and start its exit
 * animation, so the adapter must be built with that activity. setPrimaryItem records the page the
 * pager is showing, which callers reach through getCurrentView and getCurrentPhotoView.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.ImageInfo;
import com.aldano.gamevideo.ui.activity.PicPreviewActivity;
import com.aldano.gamevideo.ui.widget.DragPhotoView;
import com.aldano.gamevideo.util.ImageLoader;

import java.util.List;

/**
 * 图片预览适配器
 */

public class ImagePreviewAdapter extends PagerAdapter implements DragPhotoView.OnTapListener, DragPhotoView.OnExitListener {

    private Context context;
    private List<ImageInfo> images;
    /**
     * Stays null until the pager first calls setPrimaryItem. getCurrentPhotoView dereferences it,
     * so it must only be called after that.
     */
    private View currentView;

    public ImagePreviewAdapter(Context context, @NonNull List<ImageInfo> images) {
        super();
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    public View getCurrentView() {
        return currentView;
    }

    public ImageView getCurrentPhotoView() {
        return (ImageView) currentView.findViewById(R.id.photo_view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Passing the container with attachToRoot false keeps the layout params from the XML. The
        // view is added to the container explicitly further down.
        View view = LayoutInflater.from(context).inflate(R.layout.cell_image_preview, container, false);
        final DragPhotoView photoView = (DragPhotoView) view.findViewById(R.id.photo_view);
        ImageInfo image = images.get(position);
        photoView.setOnTapListener(this);
        photoView.setOnExitListener(this);
        // The bitmap is set only in the callback, so until it arrives the page shows whatever the
        // layout defines for the photo view.
        ImageLoader.getInstance().loadBitmap(context, image.getBigImageUrl(), new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                photoView.setImageBitmap(resource);
            }
        });
        container.addView(view);
        return view;
    }

    private void setPlaceholder(ImageInfo info, PhotoView photoView) {
        photoView.setImageResource(R.drawable.ic_def_game);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view object that instantiateItem added.
        container.removeView((View) object);
    }

    @Override
    public void onExit(DragPhotoView view, float x, float y, float w, float h) {
        ((PicPreviewActivity) context).startExitAnimation();
    }

    @Override
    public void onTap(DragPhotoView view) {
        ((PicPreviewActivity) context).startExitAnimation();
    }
}
