/*
 * Wraps the video endpoints: collecting and uncollecting, liking and unliking, and listing videos
 * by game type, by collection or by owner. It also covers batch deletion, play counting, detail
 * and related videos. Every method builds a new parameter map from its arguments and posts it
 * through HttpUtils to one of the relative paths declared here, with CacheMode.DEFAULT and true
 * for the boolean argument. Results are reported only through the callback. The class holds no
 * state besides its lazily created shared instance.
 */
package com.aldano.gamevideo.server.api;

import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.server.net.HttpMethod;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.library.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class API_Video {

    /**
     * volatile pairs with the double-checked lock in ins, so a non-null read never sees a partly
     * built instance.
     */
    private static volatile API_Video api = null;

    public static final String COLLECT_VIDEO="video/collect_video";

    public static final String CANCEL_COLLECT="video/cancel_collect";

    public static final String TYPE_VIDEOS="video/type_videos";

    public static final String COLLECT_VIDEOS="video/collect_videos";

    public static final String MY_VIDEOS="video/my_videos";

    public static final String DELETE_COLLECT="video/batch_delete_collect";

    public static final String DELETE_VIDEO="video/batch_delete_video";

    public static final String GOOD_VIDEO="video/good_video";

    public static final String CANCEL_GOOD="video/cancel_good";

    public static final String PLAY_VIDEO_INCR="video/play_video_incr";

    public static final String VIDEO_DETAIL="video/video_detail";

    public static final String VIDEO_RELATED="video/related_videos";


    private API_Video() {

    }

    /**
     * The inner null check prevents a second instance when two threads pass the outer check
     * together. Once the instance exists, the lock is never taken again.
     */
    public static API_Video ins() {
        if (api == null) {
            synchronized (API_Video.class) {
                if (api == null) {
                    api = new API_Video();
                }
            }
        }
        return api;
    }

    /**
     * 收藏视频
     * @param tag
     * @param vid  视频ID
     * @param uid  用户ID
     * @param mCallback
     */
    public void collectVideo(String tag,int vid, String uid, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // vid is an int here, so it is boxed as an Integer. In goodVideo and cancelGoodVideo it is
        // a String and is stored as one.
        params.put("vid", vid);
        params.put("uid", uid);
        HttpUtils.ins().connected(HttpMethod.POST, COLLECT_VIDEO, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 取消收藏
     * @param tag
     * @param vid
     * @param uid
     * @param mCallback
     */
    public void cancelCollectVideo(String tag,int vid, String uid, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", vid);
        params.put("uid", uid);
        HttpUtils.ins().connected(HttpMethod.POST, CANCEL_COLLECT, tag, params, CacheMode.DEFAULT, true, mCallback);
    }


    /**
     * 获取游戏类型视频
     * @param tag
     * @param uid
     * @param gid
     * @param typeIds  视频类型
     * @param start
     * @param rows
     * @param mCallback
     */
    public void getTypeVideos(String tag, String uid, String gid, String typeIds, int start, int rows, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("gid", gid);
        // typeIds is a single string rather than a list, so any combination of types reaches the
        // server in whatever form the caller encoded it.
        params.put("typeIds", typeIds);
        // start and rows are passed through unchanged; nothing here checks them, so zero or
        // negative values reach the server as given.
        params.put("start", start);
        params.put("rows", rows);
        HttpUtils.ins().connected(HttpMethod.POST, TYPE_VIDEOS, tag, params, CacheMode.DEFAULT, true, mCallback);
    }


    /**
     * 获取收藏历史记录 start 当前页   rows页大小
     * @param tag
     * @param uid
     * @param start
     * @param rows
     * @param mCallback
     */
    public void getCollectVideos(String tag, String uid, int start, int rows, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        // Unlike getTypeVideos, no game or type filter is sent, only the user and the two paging
        // values.
        params.put("start", start);
        params.put("rows", rows);
        HttpUtils.ins().connected(HttpMethod.POST, COLLECT_VIDEOS, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 获取我的视频
     * @param tag
     * @param uid
     * @param start
     * @param rows
     * @param mCallback
     */
    public void getMyVideos(String tag, String uid, int start, int rows, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("start", start);
        params.put("rows", rows);
        HttpUtils.ins().connected(HttpMethod.POST, MY_VIDEOS, tag, params, CacheMode.DEFAULT, true, mCallback);
    }


    /**
     * 批量删除收藏历史记录
     *
     * @param tag
     * @param uid
     * @param vids 视频id列表
     * @param mCallback
     */
    public void deleteCollection(String tag, String uid, String vids, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        // vids is sent as one string, so deleting several entries takes a single request rather
        // than one per video.
        params.put("vids", vids);
        HttpUtils.ins().connected(HttpMethod.POST, DELETE_COLLECT, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 批量删除我的视频
     *
     * @param tag
     * @param uid
     * @param vids 视频id列表，逗号分隔
     * @param mCallback
     */
    public void deleteVideos(String tag, String uid, String vids, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("vids", vids);
        // Same parameters as deleteCollection; the two operations are told apart only by the
        // endpoint path.
        HttpUtils.ins().connected(HttpMethod.POST, DELETE_VIDEO, tag, params, CacheMode.DEFAULT, true, mCallback);
    }



    /**
     * 视频点赞
     * @param tag
     * @param uid
     * @param vid
     * @param cb
     */
    public void goodVideo(String tag,String uid,String vid,ResponseCallback cb){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("vid", vid);
        // The arguments come in the order uid then vid, the reverse of collectVideo, and vid is a
        // String here.
        HttpUtils.ins().connected(HttpMethod.POST, GOOD_VIDEO, tag, params, CacheMode.DEFAULT, true, cb);
    }

    /**
     * 取消视频点赞
     * @param tag
     * @param uid
     * @param vid
     * @param cb
     */
    public void cancelGoodVideo(String tag,String uid,String vid,ResponseCallback cb){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("vid", vid);
        // Mirrors goodVideo, posting the same two fields to the cancel path.
        HttpUtils.ins().connected(HttpMethod.POST, CANCEL_GOOD, tag, params, CacheMode.DEFAULT, true, cb);
    }


    /**
     * 视频播放次数+1
     * @param tag
     * @param vid
     * @param cb
     */
    public void addVideoPlayCount(String tag,int vid,ResponseCallback cb){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", vid);
        // Only vid is sent; no user id accompanies the play-count increment.
        HttpUtils.ins().connected(HttpMethod.POST, PLAY_VIDEO_INCR, tag, params, CacheMode.DEFAULT, true, cb);
    }


    /**
     * 视频详情
     * @param tag
     * @param vid
     * @param uid
     * @param cb
     */
    public void getVideoDetail(String tag,int vid,String uid,ResponseCallback cb){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", vid);
        params.put("uid",uid);
        // uid is put in even when null, so the detail request always carries both keys.
        HttpUtils.ins().connected(HttpMethod.POST, VIDEO_DETAIL, tag, params, CacheMode.DEFAULT, true, cb);
    }


    /**
     * 获取相关视频
     * @param tag
     * @param vid
     * @param uid
     * @param start
     * @param rows
     * @param cb
     */
    public void getRelateVideo(String tag,int vid,String uid,int start,int rows,ResponseCallback cb){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", vid);
        params.put("uid",uid);
        // start and rows page the related list in the same way as the other list calls in this
        // class.
        params.put("start",start);
        params.put("rows",rows);
        HttpUtils.ins().connected(HttpMethod.POST, VIDEO_RELATED, tag, params, CacheMode.DEFAULT, true, cb);
    }


}
