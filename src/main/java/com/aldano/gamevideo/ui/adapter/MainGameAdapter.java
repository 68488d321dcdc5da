/*
 * Binds Game entries into cells five to a screen width, each with an icon and a name. The last
 * position always becomes a "more" cell with a fixed icon and string, whatever game sits at that
 * index.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Game;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;

import java.util.List;

/**
 * 首页游戏列表适配器
 */
public class MainGameAdapter extends BaseRecyclerAdapter<Game> {
    private Context context;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public MainGameAdapter(Context context, List<Game> mDataList) {
        super(mDataList);
        this.context = context;
        // Example: with a 1080 px screen and dipToPixel(8) returning 24, each cell is (1080 - 24)
        // / 5 = 211 px wide.
        itemWidth = (GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(8, this.context)) / 5;
    }

    @Override
    public MainGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainGameViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_main_game, null));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Game data) {
        bindGame((MainGameViewHolder) holder, position, data);
    }

    public void bindGame(MainGameViewHolder holder, int position, Game game) {
        // A null game returns before the last-position check, so a null entry in the last slot
        // leaves the "more" cell unbound.
        if (game == null)
            return;
        RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(itemParams);

        // When getItemCount() returns 6, position 5 becomes the "more" cell and the game at that
        // index is ignored.
        if (position == getItemCount() - 1) {
            holder.icon.setImageResource(R.drawable.ic_main_game_more);
            holder.nameText.setText(GameVideoApp.getString(R.string.game_more));
        } else {
            // The icon reloads on every bind, because no view tag caches the URL as in
            // CategoryAdapter.
            ImageLoader.getInstance().loadImage(context, game.getIcon(), 0, holder.icon);
            holder.nameText.setText(game.getName());
        }
    }

    //ViewHolder
    public static class MainGameViewHolder extends BaseRecyclerViewHolder {
        ImageView icon;
        TextView nameText;

        public MainGameViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_game);
            nameText = (TextView) v.findViewById(R.id.tv_game);
        }
    }
}
