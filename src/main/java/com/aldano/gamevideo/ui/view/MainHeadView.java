/*
 * Header for the main screen, combining a logo that opens search, an auto-playing banner carousel
 * and a horizontal game strip. onFinishInflate looks up the child views, sizes the banner and
 * wires the logo and banner clicks. setBannerData and setGameData then supply the lists that those
 * click handlers read, so taps resolve against the latest data. The host drives banner autoplay
 * through startBannerPlay and pauseBannerPlay. In the layout editor only the view lookups run.
 */
package com.aldano.gamevideo.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Banner;
import com.aldano.gamevideo.server.entry.Game;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.adapter.MainGameAdapter;
import com.aldano.gamevideo.ui.activity.CategoryManagerActivity;
import com.aldano.gamevideo.ui.activity.GeneralWebActivity;
import com.aldano.gamevideo.ui.activity.SearchVideoActivity;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.ui.activity.VideoFilterActivity;
import com.aldano.gamevideo.ui.widget.banner.MZBannerView;
import com.aldano.gamevideo.ui.widget.banner.holder.BannerCreator;
import com.aldano.gamevideo.ui.widget.banner.holder.BannerHolder;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MainHeadView extends RelativeLayout {

    private RoundedImageView logoView;
    private MZBannerView bannerView;
    private WrapRecyclerView gameList;
    private MainGameAdapter gameAdapter;
    /**
     * Screen width minus 30dp of margin; the banner height and the banner cells are both derived
     * from it.
     */
    private int contentWidth;
    private int bannerHeight;
    private List<Banner> banners;
    private List<Game> games;
    public MainHeadView(Context context) {
        super(context);
    }

    public MainHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = (RoundedImageView)findViewById(R.id.iv_logo);
        bannerView = (MZBannerView)findViewById(R.id.banner_view);
        gameList = (WrapRecyclerView)findViewById(R.id.rv_game);
        // The editor preview skips the listeners and sizing, since they depend on GameVideoApp and
        // on launching activities.
        if (!isInEditMode()) {
            logoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchVideoActivity.launch(getContext());
                }
            });
            contentWidth = GameVideoApp.getScreenWidth() - PhoneUtil.dipToPixel(30, getContext());
            // The height is 0.6 of the content width: with a 1080 px screen and a 90 px converted
            // margin, the width is 990 and the height is (int)(990 * 0.6) = 594.
            bannerHeight = (int) (contentWidth * 0.6);
            bannerView.getLayoutParams().height = bannerHeight;
            //横向滑动列表
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
            gameList.setLayoutManager(layoutManager);
            //数据初始化
            if (games == null) {
                games = new ArrayList<>();
            }
            //banner点击事件监听
            bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                @Override
                public void onPageClick(View view, int position) {
                    // The position indexes the copy made in setBannerData, which is the same list
                    // handed to the banner as pages.
                    Banner banner = banners.get(position);
                    if (banner != null) {
                        // Type 1 carries a video id as text, and a non-numeric value is caught so
                        // the tap does nothing. Type 2 opens the value as a web page. Other types
                        // are ignored.
                        if (banner.getBtype() == 1) {//视频
                            try {
                                Video video = new Video();
                                video.setVid(Integer.parseInt(banner.getBvalue()));
                                VideoDetailActivity.start(getContext(),video);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else if (banner.getBtype() == 2) {//h5
                            GeneralWebActivity.startWithUrl(getContext(),banner.getBvalue(),false);
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置banner数据
     * @param data 数据集合
     */
    public void setBannerData(List<Banner> data){
        if (data!=null&&data.size()!=0) {
            // The list is copied so that later changes to the caller's list can't shift the
            // positions the click handler looks up.
            this.banners = new ArrayList<>(data);
            bannerView.setPages(banners, new BannerCreator() {
                @Override
                public BannerHolder createHolder() {
                    return new BannerItemHolder();
                }
            });
            // Autoplay starts as soon as pages are set, without waiting for startBannerPlay.
            bannerView.start();
        }
    }

    /**
     * 设置游戏数据
     * @param data 数据集合
     */
    public void setGameData(List<Game> data){
        if (data != null && data.size() != 0) {
            this.games = data;
            gameAdapter = new MainGameAdapter(getContext(),games);
            gameList.setAdapter(gameAdapter);
            gameAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, long id) {
                    // The last item is treated as the entry to category management rather than as
                    // a game, so the list passed in is expected to end with that entry.
                    if (position == games.size() - 1) {
                        CategoryManagerActivity.start(getContext());
                    } else {
                        Game game = games.get(position);
                        if (game != null) {
                            VideoFilterActivity.start(getContext(), game);
                        }
                    }
                }
            });
        }
    }

    public void startBannerPlay(){
        // The null check lets the host call this before inflation has found the banner.
        if(bannerView!=null){
            bannerView.start();
        }
    }
    public void pauseBannerPlay(){
        if(bannerView!=null){
            bannerView.pause();
        }
    }
    /**
     * Builds one banner page. createView must run before onBind, because onBind resizes the image
     * view using the sizes computed there.
     */
    public static class BannerItemHolder implements BannerHolder<Banner> {
        private ImageView imageView;
        private int cellWidth, cellHeight;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.cell_banner, null);
            imageView = (ImageView) view.findViewById(R.id.iv_banner);
            // Repeats the header's calculation so that each page matches the banner height set in
            // onFinishInflate.
            cellWidth = GameVideoApp.getScreenWidth()- PhoneUtil.dipToPixel(30, context) ;
            cellHeight = (int) (cellWidth * 0.6);
            return view;
        }

        @Override
        public void onBind(Context context, int position, Banner data) {
            // The cast requires the image's parent in cell_banner to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.width = cellWidth;
            layoutParams.height = cellHeight;
            ImageLoader.getInstance().loadImage(context,data.getImgUrl(), R.drawable.ic_def_cover,imageView);
        }
    }


}
