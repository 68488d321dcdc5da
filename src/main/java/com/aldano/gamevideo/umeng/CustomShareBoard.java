/*
 * A bottom popup that lets the user share content to WeChat, WeChat Moments, Sina, QQ or Qzone,
 * and also report it when opened from a detail screen. A caller fills in the content with
 * shareLink, shareLinkWithBitmap, shareVideo or shareLinkNoImage, each of which also shows the
 * board, or with loadShareImages followed by showBoard or showBoardDimmed. Those fields are shared
 * state: on a click, selectImage copies the channel's image address, bitmap and, for Sina, text
 * into imageUrl, shareBitmap and desc, and onClick passes them to SocialShareHelper as a video, a
 * link with an image address or a link with a bitmap. SocialShareHelper reports back through
 * umShareListener, which drives the loading dialog, toasts, the success listener and closing the
 * board. Showing dims the whole activity window and dismiss restores it.
 */
package com.aldano.gamevideo.umeng;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.dialog.LoadingDialog;
import com.aldano.library.log.DLOG;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.PhoneUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

/**
 * 自定义的android版分享面板
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

    /**
     * Chooses the path in onClick: VIDEO shares videoUrl, while any other value, including null
     * before a share method sets it, shares a web link.
     */
    public enum ShareType {IMAGE, VIDEO, LINK}

    /**
     * Fixed at construction; DETAIL also shows the more row and the report entry.
     */
    public enum ShareFrom {LIST, DETAIL}

    private RelativeLayout sinaLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout wechatCircleLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout qzoneLayout;
    private RelativeLayout reportLayout;
    private LinearLayout moreLayout;
    private Button cancelButton;
    private Activity activity;
    private ShareType shareType;
    private ShareFrom shareFrom;

    private LoadingDialog loadingDialog;

    private String title;
    private String desc;
    private String sinaDesc;
    private String imageUrl;
    private String thumbUrl;
    private String sinaImageUrl;
    private String videoUrl;
    private String targetUrl;
    private String linkImageUrl;

    /**
     * Bitmap that selectImage picked for the clicked channel; when it is non-null, onClick shares
     * the link with this bitmap instead of an image address.
     */
    private Bitmap shareBitmap = null;
    /**
     * Filled from the image address by loadShareImages or by shareLinkWithBitmap; selectImage uses
     * it for QQ, Qzone and Sina.
     */
    private Bitmap qqBitmap = null;
    /**
     * Filled from the thumb address by loadShareImages or by shareLinkWithBitmap; selectImage uses
     * it for WeChat and WeChat Moments.
     */
    private Bitmap wechatBitmap = null;

    /**
     * 分享渠道管理类
     */
    private SocialShareHelper shareHelper;
    /**
     * Optional and may be null; it is called only from umShareListener.onResult.
     */
    private ShareSuccessListener shareListener;

    public interface ShareSuccessListener {
        void onShareSuccess();
    }

    public CustomShareBoard(Activity activity, ShareFrom shareFrom) {
        super(activity);
        this.activity = activity;
        this.shareFrom = shareFrom;
        // umShareListener is declared further down as a field initializer, but Java runs field
        // initializers before the constructor body, so the helper receives a non-null listener.
        shareHelper = new SocialShareHelper(activity, umShareListener);
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setContent("");
        // initView reads shareFrom, so that field must be set before this call.
        initView(activity);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_share_custom_board, null);
        sinaLayout = (RelativeLayout) view.findViewById(R.id.rl_sina);
        wechatLayout = (RelativeLayout) view.findViewById(R.id.rl_wechat);
        wechatCircleLayout = (RelativeLayout) view.findViewById(R.id.rl_wechat_circle);
        qqLayout = (RelativeLayout) view.findViewById(R.id.rl_qq);
        qzoneLayout = (RelativeLayout) view.findViewById(R.id.rl_qzone);
        reportLayout = (RelativeLayout) view.findViewById(R.id.rl_report);
        moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        sinaLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        wechatCircleLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        this.setContentView(view);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.popupwindow_anim_style);
        this.setTouchable(true);

        // Delays are in milliseconds, so the rows rise one after another; on the detail screen the
        // report entry starts first, at 50 ms.
        if (shareFrom == ShareFrom.DETAIL) {
            moreLayout.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.VISIBLE);
            bounceIn(wechatLayout, 100);
            bounceIn(wechatCircleLayout, 150);
            bounceIn(sinaLayout, 200);
            bounceIn(qqLayout, 250);
            bounceIn(reportLayout, 50);
        } else {
            moreLayout.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            bounceIn(wechatLayout, 100);
            bounceIn(wechatCircleLayout, 150);
            bounceIn(sinaLayout, 200);
            bounceIn(qqLayout, 250);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setBackgroundAlpha(1.0f);
    }

    @Override
    public void onClick(View view) {
        // Every listed id either sets this value or returns, so the default stands only for a view
        // with another id.
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                return;
            case R.id.rl_wechat:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.rl_wechat_circle:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.rl_sina:
                share_media = SHARE_MEDIA.SINA;
                break;
            case R.id.rl_qq:
                share_media = SHARE_MEDIA.QQ;
                break;
            case R.id.rl_qzone:
                share_media = SHARE_MEDIA.QZONE;
                break;
            case R.id.rl_report:// 举报
                // A user who is not logged in is sent to login and the board stays open; otherwise
                // the report event is sent and the board closes.
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginActivity.start(activity);
                    return;
                }
                EventManager.ins().sendEvent(EventCodes.EVENT_SHOW_REPORT, 0, 0, null);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
                return;
        }

        if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            // Only a toast is shown; the share still goes ahead below.
            if (!shareHelper.isWeixinInstalled()) {
                ToastUtil.showToast(GameVideoApp.getString(R.string.uninstallWx));
            }
        }
        // This runs before the defaults so that Sina's sinaDesc, copied into desc, also gets the
        // default text when it is empty; for example, after shareLinkNoImage on a new board, a
        // Sina click copies a null sinaDesc into desc, which then becomes share_desc. The defaults
        // are written back into the fields and remain for later clicks.
        selectImage(share_media);
        if (TextUtils.isEmpty(title)) {
            title = GameVideoApp.getString(R.string.app_name);
        }

        if (TextUtils.isEmpty(desc)) {
            desc = GameVideoApp.getString(R.string.share_desc);
        }

        DLOG.d("title==" + title);
        DLOG.d("desc==" + desc);
        DLOG.d("imageUrl==" + imageUrl);
        DLOG.d("targetUrl==" + targetUrl);

        // shareBitmap is whatever selectImage picked for this channel. It stays null until the
        // matching load in loadShareImages has finished (or shareLinkWithBitmap gave one), and then
        // the URL is shared instead. A video shares its own address.
        if (shareType == ShareType.VIDEO) {
            shareHelper.shareVideo(share_media, title, desc, videoUrl);
        } else if (shareBitmap == null) {
            shareHelper.shareWebLink(share_media, title, desc, imageUrl, targetUrl);
        } else {
            shareHelper.shareWebLinkWithBitmap(share_media, title, desc, shareBitmap, targetUrl);
        }
    }

    /**
     * 分享html链接
     *
     * @param targetUrl 点击后后目标地址
     */
    public void shareLink(String title, String subTitle, String imageUrl, String targetUrl) {
        shareType = ShareType.LINK;
        this.title = title;
        this.desc = subTitle;
        this.imageUrl = imageUrl;
        // selectImage picks these per channel, so every channel gets the given image and text.
        this.thumbUrl = imageUrl;
        this.sinaImageUrl = imageUrl;
        this.sinaDesc = subTitle;
        this.targetUrl = targetUrl;
        showBoard();
    }

    /**
     * 分享html链接
     *
     * @param targetUrl 点击后后目标地址
     */
    public void shareLinkWithBitmap(String title, String sinadesc, String url, Bitmap shareBitmap, String targetUrl) {
        shareType = ShareType.LINK;
        // desc is not set here, so channels other than Sina share the earlier desc or, when that
        // is empty, the default text.
        this.title = title;
        this.sinaDesc = sinadesc;
        this.linkImageUrl = url;
        this.shareBitmap = shareBitmap;
        // selectImage picks these per channel, so every channel gets the given bitmap.
        this.qqBitmap = shareBitmap;
        this.wechatBitmap = shareBitmap;
        this.targetUrl = targetUrl;
        showBoard();
    }


    /**
     * 分享视频
     */
    public void shareVideo(String title, String content, String videoUrl) {
        shareType = ShareType.VIDEO;
        this.title = title;
        this.desc = content;
        // selectImage gives Sina sinaDesc as its text.
        this.sinaDesc = content;
        this.videoUrl = videoUrl;
        showBoard();
    }

    /**
     * 分享无图链接
     */
    public void shareLinkNoImage(String title, String content, String url) {
        shareType = ShareType.LINK;
        this.title = title;
        this.desc = content;
        this.targetUrl = url;
        showBoard();
    }

    /**
     * 加载分享图片
     */
    public void loadShareImages(String title, String desc, String sinaDesc, String thumb, String image, String url) {
        // Only stores the content and starts loading; it neither shows the board nor sets
        // shareType, so the caller shows the board afterwards.
        this.title = title;
        this.desc = desc;
        this.sinaDesc = sinaDesc;
        this.imageUrl = image;
        this.thumbUrl = thumb;
        this.sinaImageUrl = image;
        this.targetUrl = url;

        // Loads are asynchronous: until each onResourceReady runs, its bitmap keeps its old value
        // (null on a new board), and a click in the meantime shares the image address instead.
        ImageLoader.getInstance().loadBitmap(activity, image, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                qqBitmap = resource;
            }
        });

        ImageLoader.getInstance().loadBitmap(activity, thumb, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                wechatBitmap = resource;
            }
        });

    }

    public void showBoard() {
        // Anchored at the bottom of the decor view, full width as set in initView; the rest of the
        // window is dimmed to half opacity.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setBackgroundAlpha(0.5f);
    }

    public void showBoardDimmed(boolean isDimmed) {
        // Same as showBoard, but dims only when asked; dismiss still sets alpha back to 1.0 either
        // way.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        if (isDimmed) {
            setBackgroundAlpha(0.5f);
        }
    }

    public void setShareListener(ShareSuccessListener shareListener) {
        this.shareListener = shareListener;
    }

    private void selectImage(SHARE_MEDIA share_media) {
        // For example, after loadShareImages(t, d, s, thumb, image, url) with both loads done, a
        // QQ click gives imageUrl = thumb and the bitmap loaded from image, while a Sina click
        // gives imageUrl = image, the same bitmap and desc = s. Channels not listed leave every
        // field unchanged.
        switch (share_media) {
            case QZONE:
                imageUrl = thumbUrl;
                shareBitmap = qqBitmap;
                break;
            case QQ:
                imageUrl = thumbUrl;
                shareBitmap = qqBitmap;
                break;
            case WEIXIN:
                imageUrl = thumbUrl;
                shareBitmap = wechatBitmap;
                break;
            case WEIXIN_CIRCLE:
                imageUrl = thumbUrl;
                shareBitmap = wechatBitmap;
                break;
            case SINA:
                imageUrl = sinaImageUrl;
                shareBitmap = qqBitmap;
                desc = sinaDesc;
                break;
        }
    }

    public void dismissPopup() {
        super.dismiss();
    }

    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The board closes 3000 ms after the share starts, whatever the outcome, and the
            // dialog closes with it; the Handler posts to the looper of the thread that calls
            // onStart.
            SocializeUtils.safeShowDialog(loadingDialog);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SocializeUtils.safeCloseDialog(loadingDialog);
                    dismiss();
                }
            }, 3000);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(loadingDialog);
            // The listener is notified before the toast and dismiss, which are posted to the UI
            // thread.
            if (shareListener != null) {
                shareListener.onShareSuccess();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(GameVideoApp.getString(R.string.share_success));
                    dismiss();
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(loadingDialog);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(GameVideoApp.getString(R.string.share_failed));
                    dismiss();
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(loadingDialog);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(GameVideoApp.getString(R.string.share_cancel));
                    dismiss();
                }
            });
        }
    };

    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // alpha applies to the whole activity window: 0.5 dims it behind the popup and 1.0
        // restores it.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    private void bounceIn(View view, int delay) {
        // The view rises from 100 below to 10 above its rest position in 300 ms, then settles at 0
        // in 100 ms (each value passed through PhoneUtil.dipToPixel); with its 250 ms delay the QQ
        // row comes to rest 650 ms after initView.
        ObjectAnimator animDown = ObjectAnimator.ofFloat(view, "translationY", PhoneUtil.dipToPixel(100.0F, activity), PhoneUtil.dipToPixel(-10.0F, activity));
        animDown.setDuration(300);
        ObjectAnimator animUp = ObjectAnimator.ofFloat(view, "translationY", PhoneUtil.dipToPixel(-10.0F, activity), PhoneUtil.dipToPixel(0.0F, activity));
        animUp.setDuration(100);

        AnimatorSet animSet = new AnimatorSet();
        animSet.setStartDelay(delay);
        animSet.play(animDown).before(animUp);
        // The interpolator is set on the AnimatorSet, so both child animations use it.
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.start();
    }

}
