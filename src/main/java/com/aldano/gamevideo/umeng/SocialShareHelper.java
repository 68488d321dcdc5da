/*
 * Wraps Umeng sharing for one activity. Each share method builds a media object (web link, video,
 * web page or image), sets the title and description only when they are non-empty, puts it in a
 * ShareAction with the chosen platform, and passes it to doShare with the listener stored at
 * construction. The two link methods send SHARE_MEDIA.SINA to the image methods instead, so on
 * that platform the link URL is not shared. Missing thumbnails fall back to a default logo URL or
 * the launcher icon bitmap.
 */
package com.aldano.gamevideo.umeng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.net.ServerAddressManager;
import com.aldano.library.log.DLOG;
import com.aldano.library.util.StringUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

public class SocialShareHelper {

    /**
     * Context for every UMImage, ShareAction and doShare call that this helper makes.
     */
    private Activity activity;
    /**
     * Fetched once in the constructor and used for every share and for the install check.
     */
    private UMShareAPI shareApi = null;
    /**
     * Receives the result of every share that this helper starts.
     */
    private UMShareListener shareListener;

    public SocialShareHelper(Activity activity, UMShareListener shareListener) {
        this.activity = activity;
        this.shareListener = shareListener;
        shareApi = UMShareAPI.get(activity);
    }

    /**
     * 分享网络链接
     *
     * @param platform
     * @param title
     * @param description
     * @param logoUrl
     * @param webUrl
     */
    public void shareWebLink(SHARE_MEDIA platform, String title, String description, String logoUrl, String webUrl) {
        // 新浪微博以图片形式分享
        if (platform == SHARE_MEDIA.SINA) {
            // On this path webUrl is ignored: logoUrl becomes the shared image, and shareImageUrl
            // also posts the description as the text.
            shareImageUrl(platform, title, description, logoUrl);
            return;
        }
        UMWeb linkMedia = new UMWeb(webUrl);
        if (!StringUtil.isEmpty(title))
            linkMedia.setTitle(title);
        if (!StringUtil.isEmpty(description))
            linkMedia.setDescription(description);
        String share_image_url = TextUtils.isEmpty(logoUrl) ? ServerAddressManager.SHARE_DEFAULT_LOGO_URL : logoUrl;
        DLOG.d("share_image_url==" + share_image_url);
        linkMedia.setThumb(new UMImage(activity, share_image_url));
        ShareAction shareAction = new ShareAction(activity);
        shareAction.withMedia(linkMedia);
        shareAction.setPlatform(platform);
        // doShare reports success, failure or cancellation through shareListener.
        shareApi.doShare(activity, shareAction, shareListener);
    }

    public void shareWebLinkWithBitmap(SHARE_MEDIA platform, String title, String description, Bitmap bitmap, String webUrl) {
        // 新浪微博以图片形式分享
        if (platform == SHARE_MEDIA.SINA) {
            // A null bitmap is handed on, and shareImageBitmap replaces it with the launcher icon.
            shareImageBitmap(platform, title, description, bitmap);
            return;
        }
        UMWeb linkMedia = new UMWeb(webUrl);
        if (!StringUtil.isEmpty(title))
            linkMedia.setTitle(title);
        if (!StringUtil.isEmpty(description))
            linkMedia.setDescription(description);
        // With no bitmap, the launcher icon is decoded again on every call to serve as the
        // thumbnail.
        Bitmap bitmap_logo = null == bitmap ? BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher) : bitmap;
        linkMedia.setThumb(new UMImage(activity, bitmap_logo));
        ShareAction shareAction = new ShareAction(activity);
        shareAction.withMedia(linkMedia);
        shareAction.setPlatform(platform);
        shareApi.doShare(activity, shareAction, shareListener);
    }

    /**
     * 分享视频链接
     *
     * @param platform
     * @param title
     * @param description
     * @param webVideoUrl
     */
    public void shareVideo(SHARE_MEDIA platform, String title, String description, String webVideoUrl) {
        // Unlike the link methods, no thumbnail is set and SINA gets no special handling.
        UMVideo videoMedia = new UMVideo(webVideoUrl);
        if (!StringUtil.isEmpty(title))
            videoMedia.setTitle(title);
        if (!StringUtil.isEmpty(description))
            videoMedia.setDescription(description);
        ShareAction shareAction = new ShareAction(activity);
        shareAction.withMedia(videoMedia);
        shareAction.setPlatform(platform);
        shareApi.doShare(activity, shareAction, shareListener);
    }

    /**
     * 分享网页
     *
     * @param platform
     * @param title
     * @param description
     * @param webPageUrl
     */
    public void shareWebPage(SHARE_MEDIA platform, String title, String description, String webPageUrl) {
        // The same as shareWebLink, but with no SINA redirect and no thumbnail.
        UMWeb webMedia = new UMWeb(webPageUrl);
        if (!StringUtil.isEmpty(title))
            webMedia.setTitle(title);
        if (!StringUtil.isEmpty(description))
            webMedia.setDescription(description);
        ShareAction shareAction = new ShareAction(activity);
        shareAction.withMedia(webMedia);
        shareAction.setPlatform(platform);
        shareApi.doShare(activity, shareAction, shareListener);
    }


    /**
     * 分享图片
     *
     * @param platform
     * @param title
     * @param description
     * @param webImageUrl
     */
    public void shareImageUrl(SHARE_MEDIA platform, String title, String description, String webImageUrl) {
        // The image is built from the URL string as given, with no default if it is empty.
        UMImage image = new UMImage(activity, webImageUrl);//网络图片
        if (!TextUtils.isEmpty(title))
            image.setTitle(title);
        if (!TextUtils.isEmpty(description))
            image.setDescription(description);
        ShareAction shareAction = new ShareAction(activity);
        shareAction.withMedia(image);
        // Only for SINA is the description also added as the share's text, on top of being the
        // image description. An empty description adds no text.
        if (platform == SHARE_MEDIA.SINA && !TextUtils.isEmpty(description))
            shareAction.withText(description);
        shareAction.setPlatform(platform);
        shareApi.doShare(activity, shareAction, shareListener);
    }

    /**
     * 分享图片
     *
     * @param platform
     * @param title
     * @param description
     * @param bmp
     */
    public void shareImageBitmap(SHARE_MEDIA platform, String title, String description, Bitmap bmp) {
        // A null bmp is replaced by the decoded launcher icon, so a UMImage is always built from a
        // bitmap.
        Bitmap _bmp = null == bmp ? BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher) : bmp;
        UMImage image = new UMImage(activity, _bmp);
        if (!TextUtils.isEmpty(title))
            image.setTitle(title);
        if (!TextUtils.isEmpty(description))
            image.setDescription(description);
        ShareAction shareAction = new ShareAction(activity);
        shareAction.withMedia(image);
        // The same SINA-only text rule as in shareImageUrl.
        if (platform == SHARE_MEDIA.SINA && !TextUtils.isEmpty(description))
            shareAction.withText(description);
        shareAction.setPlatform(platform);
        shareApi.doShare(activity, shareAction, shareListener);
    }

    /**
     * Asks the shared UMShareAPI whether the WEIXIN client is installed.
     */
    public boolean isWeixinInstalled() {
        return shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN);
    }

}
