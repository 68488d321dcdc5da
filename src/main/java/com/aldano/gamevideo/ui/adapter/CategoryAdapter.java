/*
 * Binds a list of Game entries into fixed-width cells, four to a screen width, each showing a
 * square icon, a name and an add/remove marker. The constructor computes the cell width and icon
 * side once, and bindGame applies them on every bind together with the edit-mode flag and each
 * game's checked state. Calling setEditMode rebinds every row so the marker appears or disappears.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Game;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;

import java.util.List;

/**
 * 专区列表适配器
 */
public class CategoryAdapter extends BaseRecyclerAdapter<Game> {
    private Context context;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Read by bindGame. While false, the add/remove marker is hidden whatever the game's checked
     * state.
     */
    private boolean editMode;   //编辑模式

    public CategoryAdapter(Context context, List<Game> mDataList) {
        super(mDataList);
        this.context = context;
        // Example: with a 1080 px screen and dipToPixel(4) returning 12, each cell is (1080 - 12)
        // / 4 = 267 px wide, and integer division drops any remainder.
        itemWidth = (GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(4, this.context)) / 4;
        // The icon side is the cell width less 36 dip, e.g. 267 - 108 = 159 px if dipToPixel(36)
        // returns 108.
        itemHeight = itemWidth - PhoneUtil.dipToPixel(36, this.context);
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds all rows, because the marker visibility of every cell depends on this flag.
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_category, null));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Game data) {
        // The cast holds because onCreateViewHolder only creates CategoryViewHolder instances.
        bindGame((CategoryViewHolder) holder, position, data);
    }

    public void bindGame(CategoryViewHolder holder, int position, Game game) {
        if (game == null)
            return;
        // New params are built on each bind to fix the cell width. The row was inflated with a
        // null parent, so it has no RecyclerView params until they are set here.
        RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(itemParams);

        // The icon's existing params are changed in place to make it square at itemHeight, rather
        // than being replaced.
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
        iconParams.width = itemHeight;
        iconParams.height = itemHeight;

        // The marker image follows the checked state and is chosen whether or not the marker is
        // visible.
        if (game.isChecked())
            holder.managerIcon.setImageResource(R.drawable.ic_remove);
        else
            holder.managerIcon.setImageResource(R.drawable.ic_add);
        if (editMode)
            holder.managerIcon.setVisibility(View.VISIBLE);
        else
            holder.managerIcon.setVisibility(View.GONE);

        holder.nameText.setText(game.getName());

        // The icon URL is kept as a view tag under R.id.iv_category, so a recycled holder already
        // showing this game's icon skips the reload. A null tag means the holder has not loaded an
        // icon yet.
        if(holder.icon.getTag(R.id.iv_category) == null || !holder.icon.getTag(R.id.iv_category).equals(game.getIcon())){
            ImageLoader.getInstance().loadImage(context, game.getIcon(), 0, holder.icon);
            holder.icon.setTag(R.id.iv_category, game.getIcon());
        }
    }

    //ViewHolder
    public static class CategoryViewHolder extends BaseRecyclerViewHolder {
        ImageView icon;
        ImageView managerIcon;
        TextView nameText;

        public CategoryViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_category);
            managerIcon = (ImageView) v.findViewById(R.id.iv_manager);
            nameText = (TextView) v.findViewById(R.id.tv_category);
        }
    }
}
