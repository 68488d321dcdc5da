/*
 * Copies each comment request's arguments into a flat parameter map and passes it to HttpUtils
 * with the endpoint path and the caller's tag. The response goes straight to the given callback.
 * The methods keep no state, so they can be called in any order.
 */
package com.aldano.gamevideo.server.api;

import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.server.net.HttpMethod;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.library.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for the comment endpoints. POSTs to relative paths with CacheMode.DEFAULT and true.
 */
public class API_Comment {

    /**
     * volatile lets the double-checked locking in ins() publish a fully built instance to other
     * threads.
     */
    private static volatile API_Comment api = null;

    private static final String COMMENT_LIST = "comment/comment_list";

    private static final String REPLY_LIST = "comment/reply_list";

    private static final String ADD_COMMENT = "comment/add_comment";

    private static final String COMMENT_REPLY = "comment/comment_reply";

    private static final String COMMENT_PRAISE = "comment/comment_praise";

    private static final String CANCEL_PRAISE = "comment/cancel_praise";

    private API_Comment() {

    }

    public static API_Comment ins() {
        // This check runs without the lock. The lock is taken only while api is still null, and
        // the second check inside it stops two threads from each creating an instance.
        if (api == null) {
            synchronized (API_Comment.class) {
                if (api == null) {
                    api = new API_Comment();
                }
            }
        }
        return api;
    }

    /**
     * 视频评论列表
     *
     * @param tag
     * @param uid
     * @param vid
     * @param start
     * @param rows
     * @param mCallback
     */
    public void getCommentList(String tag, String uid, String vid, int start, int rows, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("vid", vid);
        // start and rows go in as boxed Integers alongside the string ids; HttpUtils decides how
        // they are encoded.
        params.put("start", start);
        params.put("rows", rows);
        HttpUtils.ins().connected(HttpMethod.POST, COMMENT_LIST, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 评论的回复列表
     *
     * @param tag
     * @param commentId
     * @param start
     * @param rows
     * @param mCallback
     */
    public void getReplyList(String tag, String commentId, int start, int rows, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Replies are paged by comment id alone; no uid or vid is sent.
        params.put("commentId", commentId);
        params.put("start", start);
        params.put("rows", rows);
        HttpUtils.ins().connected(HttpMethod.POST, REPLY_LIST, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 发表评论
     *
     * @param tag
     * @param uid
     * @param vid
     * @param content
     * @param mCallback
     */
    public void addComment(String tag, String uid, String vid, String content, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("vid", vid);
        // content is sent as given, so any trimming or length check has to happen before this
        // call.
        params.put("content", content);
        HttpUtils.ins().connected(HttpMethod.POST, ADD_COMMENT, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 回复评论
     *
     * @param tag
     * @param uid
     * @param toUid     被回复的用户
     * @param commentId
     * @param content
     * @param mCallback
     */
    public void commentReply(String tag, String uid, String toUid, String commentId, String content, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        // Both uid and toUid are sent, along with the commentId of the comment being replied to.
        params.put("toUid", toUid);
        params.put("commentId", commentId);
        params.put("content", content);
        HttpUtils.ins().connected(HttpMethod.POST, COMMENT_REPLY, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 评论点赞
     *
     * @param tag
     * @param uid
     * @param commentId
     * @param mCallback
     */
    public void commentPraise(String tag, String uid, String commentId, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("commentId", commentId);
        // Uses the same parameters as commentCancelPraise; only the path tells the server which
        // action to apply.
        HttpUtils.ins().connected(HttpMethod.POST, COMMENT_PRAISE, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 取消评论点赞
     *
     * @param tag
     * @param uid
     * @param commentId
     * @param mCallback
     */
    public void commentCancelPraise(String tag, String uid, String commentId, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("commentId", commentId);
        // Mirror of commentPraise, posted to CANCEL_PRAISE.
        HttpUtils.ins().connected(HttpMethod.POST, CANCEL_PRAISE, tag, params, CacheMode.DEFAULT, true, mCallback);
    }
}
