/*
 * Wraps the user-account endpoints: phone and app login, reading and updating a profile, the
 * follow list, following and unfollowing, feedback, and video reports. Each request method copies
 * its arguments into a fresh map under the server's field names. It then posts that map to a
 * relative path with HttpUtils, using CacheMode.DEFAULT and true for the boolean argument.
 * Responses reach the caller only through the ResponseCallback, and the methods keep no state
 * between calls.
 */
package com.aldano.gamevideo.server.api;

import android.text.TextUtils;

import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.server.net.HttpMethod;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.library.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class API_User {

    /**
     * Marked volatile so that a thread reading a non-null value in ins also sees a fully
     * constructed instance, which the double-checked lock depends on.
     */
    private static volatile API_User api = null;

    private static final String PHONE_LOGIN = "login/phone_login";

    private static final String APP_LOGIN = "login/app_login";

    private static final String USER_INFO = "user/user_info";

    private static final String UPDATE_USERINFO = "user/update_userinfo";

    private static final String FOCUS_LIST = "user/focus_list";

    private static final String FOCUS_USER = "user/focus_user";

    private static final String CANCEL_FOCUS = "user/cancel_focus";

    private static final String FEEDBACK = "user/user_suggestion";

    private static final String REPORT = "user/user_report";

    private API_User() {

    }

    /**
     * Double-checked locking: the outer check skips synchronisation once the instance exists. The
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static API_User ins() {
        if (api == null) {
            synchronized (API_User.class) {
                if (api == null) {
                    api = new API_User();
                }
            }
        }
        return api;
    }

    /**
     * Returns a fixed address for the user protocol page without making any request.
     */
    public String getUserUprot(){
        return "http://user.center.example/protocol.html";
    }

    /**
     * 手机号码登录
     *
     * @param tag
     * @param uid
     * @param phone
     * @param mCallback
     */
    public void phoneLogin(String tag, String uid, String phone, String token, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("phone", phone);
        params.put("token", token);
        HttpUtils.ins().connected(HttpMethod.POST, PHONE_LOGIN, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 应用登录
     *
     * @param tag
     * @param mCallback
     */
    public void appLogin(String tag, String uid, String token, String unionId, String headerPic, String nickName, int loginType, ResponseCallback mCallback) {
        // Field names differ from the Java names: unionId goes out as unionid, headerPic as
        // headpic and nickName as nickname. loginType is boxed to an Integer in the map.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("unionid", unionId);
        params.put("headpic", headerPic);
        params.put("nickname", nickName);
        params.put("loginType", loginType);
        HttpUtils.ins().connected(HttpMethod.POST, APP_LOGIN, tag, params, CacheMode.DEFAULT, true, mCallback);
    }


    /**
     * 获取用户信息
     *
     * @param tag
     * @param uid       id
     * @param mCallback
     */
    public void getUserInfo(String tag, String uid, String buid, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        // Both ids are put as given; a null buid still becomes a map entry, since HashMap accepts
        // null values.
        params.put("buid", buid);
        HttpUtils.ins().connected(HttpMethod.POST, USER_INFO, tag, params, CacheMode.DEFAULT, true, mCallback);
    }


    /**
     * 更新个人信息
     *
     * @param tag
     * @param uid
     * @param pic
     * @param name
     * @param sex
     * @param mCallback
     */
    public void updateUserInfo(String tag, String uid, String pic, String name, int sex, String des, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        // headpic is omitted entirely when pic is null or empty, so an update without a new
        // picture carries no picture field. nickname, sex and des are always included, even when
        // null.
        if(!TextUtils.isEmpty(pic)){
            params.put("headpic", pic);
        }
        params.put("nickname", name);
        params.put("sex", sex);
        params.put("des",des);
        HttpUtils.ins().connected(HttpMethod.POST, UPDATE_USERINFO, tag, params, CacheMode.DEFAULT, true, mCallback);
    }


    /**
     * 获取关注列表
     *
     * @param tag
     * @param uid
     * @param mCallback
     */
    public void getFollowList(String tag, String uid, String buid, int start, int rows, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("buid", buid);
        // start and rows are passed through unchanged for paging, with no range check, so zero or
        // negative values reach the server as given.
        params.put("start", start);
        params.put("rows", rows);
        HttpUtils.ins().connected(HttpMethod.POST, FOCUS_LIST, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 关注视频用户
     */
    public void followUser(String tag, String uid, String buid, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("buid", buid);
        HttpUtils.ins().connected(HttpMethod.POST, FOCUS_USER, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 取消关注
     */
    public void cancelFollow(String tag, String uid, String buid, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("buid", buid);
        HttpUtils.ins().connected(HttpMethod.POST, CANCEL_FOCUS, tag, params, CacheMode.DEFAULT, true, mCallback);
    }


    /**
     * 意见反馈
     */
    public void feedBack(String tag, String uid, String content, String contact, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("content", content);
        params.put("contact", contact);
        // platform is the constant 2 on every feedback request, independent of the arguments;
        // report adds the same constant.
        params.put("platform", 2);
        HttpUtils.ins().connected(HttpMethod.POST, FEEDBACK, tag, params, CacheMode.DEFAULT, true, mCallback);
    }


    /**
     * 举报视频
     * @param tag
     * @param uid
     * @param vid
     * @param type 举报类型
     * @param mCallback
     */
    public void report(String tag, String uid, String vid, int type, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("vid", vid);
        // type goes out as a boxed int next to the fixed platform value.
        params.put("type", type);
        params.put("platform", 2);
        HttpUtils.ins().connected(HttpMethod.POST, REPORT, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

}
