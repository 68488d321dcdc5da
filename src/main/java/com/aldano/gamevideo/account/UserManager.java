/*
 * Holds the signed-in user in memory and persists it as Gson JSON in DataCache. Login credentials,
 * third-party login data, server domains, the push channel id and search history are stored there
 * too, each under its own key and committed after every write. loadUser restores the user at
 * startup. refreshUserInfo fetches the profile, saves it, broadcasts EVENT_USER_INFO_CHANGED and
 * then calls API_SDK.checkPhone, whose reply jsonCallback writes back as the phone number. logout
 * clears the third-party flag, announces EVENT_LOGOUT, wipes the stored user and the cache
 * directory and returns to MainActivity, while the check*Input methods validate form fields.
 */
package com.aldano.gamevideo.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.gamevideo.server.api.API_SDK;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.ui.activity.MainActivity;
import com.aldano.gamevideo.util.DataCache;
import com.aldano.gamevideo.util.FileUtils;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class UserManager {
    private static final String TAG = "UserManager";

    private static final String KEY_USER_INFO = "key_user_info";
    private static final String KEY_PHONE = "key_phone";
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_LOGIN_TOKEN = "key_login_token";
    private static final String KEY_UNIONID = "key_unionid";//第三方登录唯一id
    private static final String KEY_LOGIN_TYPE = "key_login_type";//第三方登录类型

    private static final String IS_THIRD_LOGIN = "isThirdLogin";//是否是第三方登录

    private static final String KEY_PUSH_CHANNEL_ID = "push_channel_id";
    private static final String KEY_HTTP_DOMAIN = "http_domain";
    private static final String KEY_USER_DOMAIN = "user_domain";
    private static final String KEY_IMAGE_SERVER_DOMAIN = "image_server_domain";
    private static final String KEY_SEARCH_HISTORY = "searchHistory";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile UserManager instance;
    /**
     * Public and replaced by saveUser, loadUser and logout; it can be null after saveUser(null),
     * which the getters below guard against.
     */
    public User user;
    /**
     * Reply handler for API_SDK.checkPhone. On code 200 with a body, and only while still logged
     * in, it stores the phone in DataCache and on the current user, then resaves the user.
     */
    JsonResponseCallback jsonCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int code, String msg, int extra, boolean fromCache) {
            if (code == 200){
                if (response!=null && UserManager.getInstance().isLoggedIn()){
                    String phone = response.optString("phone");
                    // org.json's optString yields the text "null" for a JSON null, so that case is
                    // turned into an empty phone.
                    if (TextUtils.equals(phone, "null")){
                        phone = "";
                    }
                    UserManager.getInstance().setPhone(phone);
                    UserManager.getInstance().user.setPhone(phone);
                    UserManager.getInstance().saveUser(UserManager.getInstance().user);
                }
            }
            return false;
        }
    };

    private UserManager() {
        // Starting with an empty User means isLoggedIn is false until a user with a uid is loaded
        // or saved.
        user = new User();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public boolean isLoggedIn() {
        // Logged in means a user object exists and its uid is non-empty; getUid and
        // refreshUserInfo both rely on this.
        return user != null && !TextUtils.isEmpty(user.getUid());
    }

    //退出登录时，清除身份相关数据
    public void logout(Context context) {
        // The third-party login flag is cleared and committed before anything else.
        DataCache.getInstance().putBoolean(IS_THIRD_LOGIN, false);
        DataCache.getInstance().commit();
        // Sent while the user is still set, so MainActivity can still read the login type.
        EventManager.ins().sendEvent(EventCodes.EVENT_LOGOUT, 0, 0, null);
        clearLocalState();
        user = new User();
        // saveUser(null) empties the stored JSON and leaves user null; the getters below return
        // empty values in that state.
        saveUser(null);
        // Deleting and then recreating the cache directory removes the old account's cached files
        // while keeping the path usable for later writes.
        FileUtils.deleteDir(GameVideoApp.cachePath);
        FileUtils.createDir(GameVideoApp.cachePath);
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity and drops activities above it; NEW_TASK lets
        // this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void clearLocalState() {

    }

    public String getUid() {
        // Returns "" rather than null when logged out, so callers can pass the value straight into
        // requests.
        return isLoggedIn() ? user.getUid() : "";
    }

    public String getNickname() {
        return user != null ? user.getNickname() : "";
    }

    public String getHeadPic() {
        return user != null ? user.getHeadpic() : "";
    }

    public void refreshUserInfo() {
        if (isLoggedIn()) {
            // Runs only when logged in, and sends the current uid for both user-id arguments.
            API_User.ins().getUserInfo(TAG, getUid(), getUid(), new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject response, int error, String message, int tag, boolean fromcache) {
                    if (error == 200 && response != null) {
                        JSONObject userobj = response.optJSONObject("user");
                        // A 200 reply without a user object is ignored: nothing is saved and no
                        // event is sent.
                        if (userobj == null) {
                            return false;
                        }
                        User user = null;
                        if (userobj != null){
                            // The parsed user replaces the current one entirely, so fields absent
                            // from the reply take Gson's defaults locally.
                            user = new Gson().fromJson(userobj.toString(), User.class);
                        }
                        // Counts come from a separate nums object; when it is missing, the parsed
                        // user keeps whatever counts Gson filled in.
                        JSONObject numsobj = response.optJSONObject("nums");
                        if (numsobj!=null){
                            user.setAttentionNum(numsobj.optInt("attentionNum", 0));
                            user.setVideoNum(numsobj.optInt("videoNum", 0));
                        }
                        UserManager.getInstance().saveUser(user);
                        EventManager.ins().sendEvent(EventCodes.EVENT_USER_INFO_CHANGED, 0, 0, null);
                        // The phone lookup runs after the save, so jsonCallback finds the new user
                        // and updates its phone.
                        API_SDK.ins().checkPhone(TAG, user.getJoyuid(), jsonCallback);
                    } else {
                        // Any non-200 result shows the server message as a toast.
                        ToastUtil.showToast(message);
                    }
                    return false;
                }
            });
        }
    }


    /**
     * Sets the in-memory user and writes it at once through commit; null stores an empty string,
     * which loadUser treats as no saved user.
     */
    public void saveUser(User user) {
        this.user = user;
        if (this.user != null) {
            String result = new Gson().toJson(this.user);
            DataCache.getInstance().putString(KEY_USER_INFO, result);
            DataCache.getInstance().commit();
        }else{
            DataCache.getInstance().putString(KEY_USER_INFO, "");
            DataCache.getInstance().commit();
        }
    }

    /**
     * user stays unchanged when nothing is stored or the JSON fails to parse. The callback runs in
     * every case through finally, so startup can continue either way.
     */
    public void loadUser(UserInfoCallback callback) {
        try {
            String user_info = DataCache.getInstance().getStringWithDefault(KEY_USER_INFO, "");
            if (!TextUtils.isEmpty(user_info)) {
                user = new Gson().fromJson(user_info, User.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (callback != null) {
                callback.onUserInfoLoaded();
            }
        }
    }

    /**
     * Deletes and recreates the cache and image directories; the stored domain values are not
     * touched.
     */
    public void resetDomains() {
        FileUtils.deleteDir(GameVideoApp.cachePath);
        FileUtils.deleteDir(GameVideoApp.imagePath);
        FileUtils.createDir(GameVideoApp.cachePath);
        FileUtils.createDir(GameVideoApp.imagePath);
    }

    /**
     * Each setter below commits its value at once, and each getter falls back to "" or 0 when
     * nothing is stored.
     */
    public void setLoginToken(String loginToken) {
        DataCache.getInstance().putString(KEY_LOGIN_TOKEN, loginToken);
        DataCache.getInstance().commit();
    }

    public String getLoginToken() {
        return DataCache.getInstance().getStringWithDefault(KEY_LOGIN_TOKEN, "");
    }

    public void setPhone(String phone) {
        DataCache.getInstance().putString(KEY_PHONE, phone);
        DataCache.getInstance().commit();
    }

    public String getPhone() {
        return DataCache.getInstance().getStringWithDefault(KEY_PHONE, "");
    }

    public void setPassword(String password) {
        DataCache.getInstance().putString(KEY_PASSWORD, password);
        DataCache.getInstance().commit();
    }

    public String getPassword() {
        return DataCache.getInstance().getStringWithDefault(KEY_PASSWORD, "");
    }

    public void setLoginType(int type) {
        DataCache.getInstance().putInt(KEY_LOGIN_TYPE, type);
        DataCache.getInstance().commit();
    }

    public int getLoginType() {
        return DataCache.getInstance().getInt(KEY_LOGIN_TYPE, 0);
    }

    public void setUnionId(String unionId) {
        DataCache.getInstance().putString(KEY_UNIONID, unionId);
        DataCache.getInstance().commit();
    }

    public String getUnionId() {
        return DataCache.getInstance().getStringWithDefault(KEY_UNIONID, "");
    }

    public String getHttpDomain() {
        return DataCache.getInstance().getStringWithDefault(KEY_HTTP_DOMAIN, "");
    }

    public String getUserDomain() {
        return DataCache.getInstance().getStringWithDefault(KEY_USER_DOMAIN, "");
    }

    public String getImageServerDomain() {
        return DataCache.getInstance().getStringWithDefault(KEY_IMAGE_SERVER_DOMAIN, "");
    }

    public void setHttpDomain(String server) {
        DataCache.getInstance().putString(KEY_HTTP_DOMAIN, server);
        DataCache.getInstance().commit();
    }

    public void setUserDomain(String server) {
        DataCache.getInstance().putString(KEY_USER_DOMAIN, server);
        DataCache.getInstance().commit();
    }

    public void setImageServerDomain(String server) {
        DataCache.getInstance().putString(KEY_IMAGE_SERVER_DOMAIN, server);
        DataCache.getInstance().commit();
    }

    public void setPushChannelId(String cannelId) {
        DataCache.getInstance().putString(KEY_PUSH_CHANNEL_ID, cannelId);
        DataCache.getInstance().commit();
    }

    public String getPushChannelId() {
        return DataCache.getInstance().getStringWithDefault(KEY_PUSH_CHANNEL_ID, "");
    }

    public interface UserInfoCallback {
        void onUserInfoLoaded();
    }

    /**
     * Checks run in order: empty phone, phone pattern, then empty or malformed password. The first
     * failure shows its toast and returns false, so at most one message appears per call.
     */
    public boolean checkLoginInput(String loginPhone, String loginPsw) {
        if (TextUtils.isEmpty(loginPhone)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_mobile_empty));
        } else if (!loginPhone.matches(StringUtil.ZHENGZE_PHONE)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_mobile_error));
        } else if (TextUtils.isEmpty(loginPsw) || !loginPsw.matches(StringUtil.ZHENGZE_PASSWORD)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_password));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: empty phone, phone pattern, empty SMS code, empty or malformed
     * password, empty confirmation, then equality. For example, a valid phone with an empty code
     * stops at the SMS message even if the passwords differ.
     */
    public boolean checkRegisterInput(String registPhone, String registPsw, String pswRe, String smsCode){
        if (TextUtils.isEmpty(registPhone)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_mobile_empty));
        } else if (!registPhone.matches(StringUtil.ZHENGZE_PHONE)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_mobile_error));
        } else if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_mobile_vertify));
        } else if (TextUtils.isEmpty(registPsw) || !registPsw.matches(StringUtil.ZHENGZE_PASSWORD)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_password));
        } else if (TextUtils.isEmpty(pswRe)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_password_again));
        } else if (!registPsw.equals(pswRe)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_password_nosame));
        }else{
            return true;
        }
        return false;
    }

    //找回密码
    public boolean checkResetInput(String phone, String pswReset, String smsCodeReset){
        // Uses the same phone, code and password rules as registration, without a confirmation
        // field.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_mobile_empty));
        } else if (!phone.matches(StringUtil.ZHENGZE_PHONE)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_mobile_error));
        } else if (TextUtils.isEmpty(smsCodeReset)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_mobile_vertify));
        } else if (TextUtils.isEmpty(pswReset) || !pswReset.matches(StringUtil.ZHENGZE_PASSWORD)) {
            ToastUtil.showToast(GameVideoApp.getResString(R.string.error_password));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 保存搜索记录 list转String
     */
    public void saveSearchHistory(List<String> datas) {
        // Joins entries with '#' and stores the result, so [a, b, c] is stored as a#b#c. null
        // writes nothing, and an empty list stores "", which reads back as no history.
        if (datas != null){
            StringBuffer buffer = new StringBuffer();
            if (datas.size() != 0){
                for (int i = 0; i < datas.size(); i++){
                    if (i != datas.size()-1){
                        buffer.append(datas.get(i) + "#");
                    }else {
                        buffer.append(datas.get(i));
                    }
                }
            }
            DataCache.getInstance().putString(KEY_SEARCH_HISTORY, buffer.toString());
            DataCache.getInstance().commit();
        }
    }

    public List<String> addSearchHistory(String str) {
        // Moves str to the front: its first earlier copy is removed, it is inserted at 0 and the
        // list is cut to 10. For example, [a, b, c] plus b gives [b, a, c], and with ten entries a
        // new word pushes the last one off.
        List<String> datas = getSearchHistory();
        if (datas.size() > 0){
            for (int i = 0; i < datas.size(); i++){
                if (datas.get(i).equals(str)){
                    datas.remove(i);
                    break;
                }
            }
        }
        datas.add(0, str);
        if (datas.size() > 10){
            // subList is a view of the list just built; that view is both saved and returned.
            datas = datas.subList(0, 10);
        }
        UserManager.getInstance().saveSearchHistory(datas);
        return datas;
    }

    public void clearSearchHistory() {
        // Storing "" makes getSearchHistory return an empty list.
        DataCache.getInstance().putString(KEY_SEARCH_HISTORY, "");
        DataCache.getInstance().commit();
    }

    /**
     * 读取历史搜索记录 string转list
     */
    public List<String> getSearchHistory() {
        // Always returns a new mutable list. Because of the '#' split, an entry that itself
        // contains # comes back as several entries, and String.split drops trailing empty strings.
        List<String> datas = new ArrayList<>();
        String string = DataCache.getInstance().getStringWithDefault(KEY_SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(string)){
            Collections.addAll(datas, string.split("#"));
        }
        return datas;
    }
}
