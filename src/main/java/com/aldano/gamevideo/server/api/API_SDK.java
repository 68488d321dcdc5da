/*
 * Account requests: password and third-party login, phone lookup, SMS codes, registration,
 * password reset, phone binding and picture upload. Each method copies its arguments into a
 * parameter map under fixed keys and passes it to HttpUtils with the caller's tag. uploadPic
 * instead hands a File to HttpUtils.upload.
 */
package com.aldano.gamevideo.server.api;

import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.server.net.HttpMethod;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.library.net.ResponseCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for the account (SDK) endpoints. POSTs to relative paths with CacheMode.DEFAULT and
 * true; uploadPic sends the file as multipart.
 */
public class API_SDK {

    /**
     * volatile ensures the double-checked ins() never hands out a half-built instance.
     */
    private static volatile API_SDK api = null;

    private static final String LOGIN = "sdk/login";

    private static final String APP_LOGIN = "sdk/app_login";

    private static final String CHECK_PHONE = "sdk/check_phone";

    private static final String SEND_CODE = "sdk/send_code";

    private static final String REGISTER = "sdk/register";

    private static final String RESET_PASSWORD = "sdk/reset_password";

    private static final String BIND_PHONE = "sdk/bind_phone";

    private static final String UPLOAD_PIC = "sdk/upload_pic";

    private API_SDK() {

    }

    public static API_SDK ins() {
        // The lock is taken only while api is null, and the second check inside it stops two
        // threads from each creating an instance.
        if (api == null) {
            synchronized (API_SDK.class) {
                if (api == null) {
                    api = new API_SDK();
                }
            }
        }
        return api;
    }

    /**
     * 手机号密码登录
     *
     * @param tag
     * @param phone
     * @param password MD5后的密码
     * @param token    自动登录时为保存的token，否则为空
     * @param mCallback
     */
    public void login(String tag, String phone, String password, String token, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("password", password);
        // token is put even when it is empty or null; a HashMap keeps a null value, and how it is
        // sent is up to HttpUtils.
        params.put("token", token);
        HttpUtils.ins().connected(HttpMethod.POST, LOGIN, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 第三方登录
     *
     * @param tag
     * @param unionid
     * @param nickname
     * @param headpic
     * @param loginType 2 QQ，3 微信，4 新浪
     * @param token
     * @param mCallback
     */
    public void appLogin(String tag, String unionid, String nickname, String headpic, String loginType, String token, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("unionid", unionid);
        params.put("nickname", nickname);
        params.put("headpic", headpic);
        // loginType travels as a String, so pass "2" rather than 2.
        params.put("loginType", loginType);
        params.put("token", token);
        HttpUtils.ins().connected(HttpMethod.POST, APP_LOGIN, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 查询绑定的手机号
     *
     * @param tag
     * @param joyuid
     * @param mCallback
     */
    public void checkPhone(String tag, String joyuid, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Keyed joyuid rather than uid, the only method here that uses that key.
        params.put("joyuid", joyuid);
        HttpUtils.ins().connected(HttpMethod.POST, CHECK_PHONE, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 发送短信验证码
     *
     * @param tag
     * @param phone
     * @param type 1 注册，2 找回密码，3 绑定手机
     * @param mCallback
     */
    public void sendPhoneCode(String tag, String phone, String type, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        // type picks the scene as a String; the code the user receives is what phoneRegister,
        // restPassword and bindPhone later send as code.
        params.put("type", type);
        HttpUtils.ins().connected(HttpMethod.POST, SEND_CODE, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 手机号注册
     *
     * @param tag
     * @param phone
     * @param password MD5后的密码
     * @param code     短信验证码
     * @param mCallback
     */
    public void phoneRegister(String tag, String phone, String password, String code, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("password", password);
        // Uses the same three keys as restPassword; only the path differs, so the two must not be
        // swapped.
        params.put("code", code);
        HttpUtils.ins().connected(HttpMethod.POST, REGISTER, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 重置密码
     *
     * @param tag
     * @param phone
     * @param password MD5后的密码
     * @param code     短信验证码
     * @param mCallback
     */
    public void restPassword(String tag, String phone, String password, String code, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", code);
        HttpUtils.ins().connected(HttpMethod.POST, RESET_PASSWORD, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 绑定手机号
     *
     * @param tag
     * @param uid
     * @param phone
     * @param code 短信验证码
     * @param mCallback
     */
    public void bindPhone(String tag, String uid, String phone, String code, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Unlike registration, this identifies the account by uid and adds the phone to it,
        // together with the code.
        params.put("uid", uid);
        params.put("phone", phone);
        params.put("code", code);
        HttpUtils.ins().connected(HttpMethod.POST, BIND_PHONE, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 上传图片
     *
     * @param tag
     * @param filePath 本地图片路径
     * @param mCallback
     */
    public void uploadPic(String tag, String filePath, ResponseCallback mCallback) {
        // No parameter map is built; the file is the whole payload. new File does not check that
        // the path exists, so the path is not checked before HttpUtils.upload runs, and a null
        // filePath throws NullPointerException here.
        HttpUtils.ins().upload(UPLOAD_PIC, tag, new File(filePath), mCallback);
    }
}
