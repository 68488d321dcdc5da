/*
 * Binds a post's ImageInfo list into square cells for a three-column grid, each loading its
 * big-image URL with a default game picture as placeholder. The cell side is computed once in the
 * constructor from the screen width.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.ImageInfo;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;

import java.util.List;

/**
 * 社区贴图列表适配器
 */
public class CommunityImageAdapter extends BaseRecyclerAdapter<ImageInfo> {
    private Context context;
    private int itemSize = 0;

    public CommunityImageAdapter(Context context, List<ImageInfo> datas) {
        super(datas);
        this.context = context;
        // Example: with a 1080 px screen and dipToPixel(22) returning 66, each cell is (1080 - 66)
        // / 3 = 338 px square.
        itemSize = (GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(22, context)) / 3;
    }

    @Override
    public CommunityImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommunityImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_community_image, null));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, ImageInfo data) {
        bindImage((CommunityImageViewHolder) holder, position, data);
    }

    public void bindImage(CommunityImageViewHolder holder, int position, ImageInfo image) {
        if (image != null) {
            // Square params of itemSize with 1 dip top and left margins between neighbouring
            // cells. A null image leaves the holder's previous params and picture in place.
            RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(itemSize, itemSize);
            itemParams.topMargin = PhoneUtil.dipToPixel(1, context);
            itemParams.leftMargin = PhoneUtil.dipToPixel(1, context);
            holder.itemView.setLayoutParams(itemParams);

            // The image reloads on every bind, because no view tag caches the URL here.
            ImageLoader.getInstance().loadImage(context, image.getBigImageUrl(), R.drawable.ic_def_game, holder.pic);
        }
    }

    static class CommunityImageViewHolder extends BaseRecyclerViewHolder {
        ImageView pic;

        public CommunityImageViewHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.iv_pic);
        }
    }
}
