/*
 * Binds Community posts into full-width rows with a title, body and a nested three-column grid of
 * post images. Each bind of a post with images creates a fresh CommunityImageAdapter and layout
 * manager for the row's inner RecyclerView. It also registers a click handler that records
 * on-screen size and position on every image, then opens PicPreviewActivity with the image list
 * and the tapped index. The status bar height, found once in the constructor, is subtracted from
 * those recorded y positions.
 */
package com.aldano.gamevideo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Community;
import com.aldano.gamevideo.server.entry.ImageInfo;
import com.aldano.gamevideo.ui.activity.PicPreviewActivity;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.io.Serializable;
import java.util.List;

/**
 * 社区列表适配器
 */
public class CommunityAdapter extends BaseRecyclerAdapter<Community> {
    private Context context;
    /**
     * Status bar height in pixels, or -1 when getStatusBarHeight fails. In that case the recorded
     * y positions end up one pixel larger instead of being reduced.
     */
    private int statusBarHeight;

    public CommunityAdapter(Context context, List<Community> datas) {
        super(datas);
        this.context = context;
        statusBarHeight = getStatusBarHeight(context);
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommunityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_community, null));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Community data) {
        bindCommunity((CommunityViewHolder) holder, position, data);
    }

    public void bindCommunity(CommunityViewHolder holder, int posititon, final Community community) {
        if (community == null)
            return;
        // MATCH_PARENT width makes each post span the list. The row was inflated with a null
        // parent, so it has no RecyclerView params until they are set here.
        RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(itemParams);

        holder.title.setText(community.getTitle());
        holder.content.setText(community.getContent());

        // The image grid gets a new three-column layout manager and adapter when the post has at
        // least one image; otherwise its adapter is dropped, so a recycled row shows no images.
        if (community.getImageList() != null && community.getImageList().size() > 0) {
            final CommunityImageAdapter imageAdapter = new CommunityImageAdapter(context, community.getImageList());
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            holder.imageList.setLayoutManager(layoutManager);
            holder.imageList.setAdapter(imageAdapter);
            imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, long id) {
                    // Every image in the post receives the size and window position of the tapped
                    // cell, not of its own cell.
                    for (int i = 0; i < community.getImageList().size(); i++) {
                        ImageInfo info = community.getImageList().get(i);
                        info.imageViewWidth = view.getWidth();
                        info.imageViewHeight = view.getHeight();
                        // getLocationInWindow fills x then y relative to the window, e.g. y = 500
                        // with a 75 px status bar is stored as 425.
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        info.imageViewX = location[0];
                        info.imageViewY = location[1] - statusBarHeight;
                    }
                    Intent intent = new Intent(context, PicPreviewActivity.class);

                    Bundle bundle = new Bundle();
                    // The list is cast to Serializable, so the list the post returns must be a
                    // Serializable implementation, or the cast throws ClassCastException.
                    bundle.putSerializable("IMAGE_INFO", (Serializable) community.getImageList());
                    // position is the tapped image's index within the inner grid, not the post's
                    // row index.
                    bundle.putInt("CURRENT_ITEM", position);
                    intent.putExtras(bundle);

                    // context must be an Activity, because it is cast to one so that
                    // overridePendingTransition(0, 0) can turn off the transition animation.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            });
        } else {
            holder.imageList.setAdapter(null);
        }
    }

    /**
     * 获取状态栏高度
     *
     * @return statusBarHeight
     */
    public int getStatusBarHeight(Context context) {
        // Stays -1 if any step below throws.
        int statusBarHeight = -1;
        try {
            // Reads the status_bar_height field of the platform's internal dimen class by
            // reflection to get a resource id, then resolves that id to pixels through the
            // context's resources. Any exception is printed and swallowed.
            Class clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    static class CommunityViewHolder extends BaseRecyclerViewHolder {
        RoundedImageView avatar;
        TextView title;
        TextView content;
        RecyclerView imageList;
        public CommunityViewHolder(View view) {
            super(view);
            avatar = (RoundedImageView) view.findViewById(R.id.iv_avatar);
            title = (TextView) view.findViewById(R.id.tv_title);
            content = (TextView) view.findViewById(R.id.tv_content);
            imageList = (RecyclerView) view.findViewById(R.id.rv_image);
        }
    }
}
