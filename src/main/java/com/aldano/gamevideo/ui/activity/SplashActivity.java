/*
 * Runs the launch screen. It records the installed version name to spot the first run of a new
 * version, and only on that run asks for storage permission and plays a bundled guide video. After
 * UserManager loads the stored user, checkVersion calls the init API, starts the silent re-login
 * chain for a logged-in user (autoLogin → loginCallback → phoneCheckCallback), and may show an
 * update dialog. Every branch ends in showAdvert or finish, and showAdvert always leads to the
 * handler's MSG_GO_MAIN, which opens MainActivity and closes this one. Lifecycle methods save and
 * resume the video position and cancel pending requests and messages.
 */
package com.aldano.gamevideo.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_Init;
import com.aldano.gamevideo.server.api.API_SDK;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.server.net.SignRequestParams;
import com.aldano.gamevideo.ui.widget.video.FullScreenVideoView;
import com.aldano.gamevideo.util.DataCache;
import com.aldano.gamevideo.util.DeviceInfo;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.dialog.NormalDialog;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.util.PackageUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 闪屏页面，引导页面
 */
public class SplashActivity extends BaseActivity {
    /**
     * Serves both as the DataCache key for the last launched version name and as the request tag
     * cancelled in onDestroy.
     */
    private static final String TAG = "SplashActivity";
    private static final String TAG_SECONDARY = "SplashActivity";

    private static final int MSG_GO_MAIN = 1; //跳转MainActivity
    private static final int MSG_EXTRA = 2; //预留消息

    private ImageView advertImage; //广告背景
    private RelativeLayout guideLayout; //引导页面layout
    private RelativeLayout advertLayout; //广告页面layout
    private Button skipButton; //跳过按钮
    private FullScreenVideoView videoView; //播放指定的视频文件实现引导功能，视频自适应屏幕大小

    /**
     * Set in initData by comparing versions; it decides whether showAdvert plays the guide video
     * or waits on a timer, and whether permissions are requested.
     */
    private boolean showGuide = false; //是否显示引导页（判断安装后的第一次启动），默认不显示引导页
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume so the guide
     * does not restart after interruption.
     */
    private int videoPosition = 0;      //视频当前播放的位置
    /**
     * Set when the user leaves to open the update link on a non-forced update; onResume then
     * continues to showAdvert once and clears it.
     */
    boolean updatePending = false;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        //去掉标题栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //全屏,隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void setStatusBar() {
        //全屏页面，不设置状态栏
    }

    @Override
    public void initView() {
        advertImage = (ImageView) findViewById(R.id.iv_advert);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        advertLayout = (RelativeLayout) findViewById(R.id.rl_advert);
        skipButton = (Button) findViewById(R.id.btn_skip);
        videoView = (FullScreenVideoView) findViewById(R.id.video_view);
        skipButton.setOnClickListener(this);
        //禁止侧滑
        setSwipeBackEnable(false);
    }

    @Override
    public void initData() {
        //判断当前版本是否已安装，如果是第一次则显示向导
        String cacheVersion = DataCache.getInstance().getStringWithDefault(TAG, "");
        String currentVersion = DeviceInfo.getVersionName(this);
        if (currentVersion.equals(cacheVersion)) {
            showGuide = false;
        } else {
            showGuide = true;
            //安装后第一次启动时，显示引导
            DataCache.getInstance().putString(TAG, DeviceInfo.getVersionName(this));
            DataCache.getInstance().commit();
        }

        //第一次启动需要获取文件操作权限
        if(showGuide){
            // Storage permission is requested only on a version's first launch; domain data is
            // reset only when the grant is confirmed, and a permanent denial points the user to
            // the system settings.
            AndPermission.with(this)
                    .requestCode(201)
                    .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(SplashActivity.this, rationale).show();
                        }
                    }).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                    if (AndPermission.hasPermission(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        //初始化域名数据
                        UserManager.getInstance().resetDomains();
                    } else {
                        AndPermission.defaultSettingDialog(SplashActivity.this).show();
                    }
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    if (AndPermission.hasAlwaysDeniedPermission(SplashActivity.this, deniedPermissions)) {
                        AndPermission.defaultSettingDialog(SplashActivity.this).show();
                    }
                }
            }).start();
        }

        //加载用户数据
        UserManager.getInstance().loadUser(new UserManager.UserInfoCallback() {
            @Override
            public void onUserInfoLoaded() {
                checkVersion(); //用户数据加载完成后检查版本
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs before the video code so a returning user resumes the normal flow; the flag is
        // cleared so it fires only once.
        if (updatePending) {
            showAdvert();
            updatePending = false;
        }
        if(videoView != null){
            videoView.start();
            // Position 0 means nothing was played yet, so no seek is needed.
            if(videoPosition > 0){
                videoView.seekTo(videoPosition);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView != null){
            videoView.pause();
            videoPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels HTTP calls made with TAG, then removes every pending handler message so a
        // delayed MSG_GO_MAIN cannot open MainActivity after this screen is destroyed.
        HttpUtils.ins().cancelTag(TAG);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if(videoView != null){
            videoView.stopPlayback();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                // Skipping sends the same message as the timer and the end of the video, so all
                // three paths share one exit.
                handler.sendEmptyMessage(MSG_GO_MAIN);
                break;
            default:
                break;
        }
    }

    /**
     * 显示引导界面或延时进入首页
     */
    private void showAdvert() {
        if (showGuide) {
            //显示引导
            guideLayout.setVisibility(View.VISIBLE);
            //设置引导界面的视频
            String uri = "android.resource://" + this.getPackageName() + "/" + R.raw.guide_video;
            videoView.setVideoURI(Uri.parse(uri));
            videoView.start();
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    //视频播放完成后跳转到首页
                    handler.sendEmptyMessage(MSG_GO_MAIN);
                }
            });
        } else {
            //不需要显示引导页面，3秒后自动跳转到首页
            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, 3000);
        }
    }

    /**
     * 检查app版本情况
     */
    public void checkVersion() {
        // Whether the init call fails, has no version object or reports no newer build, each path
        // falls through to showAdvert.
        API_Init.ins().initData(TAG, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject jsonObject, int errCode, String msg,
                                          int extra, boolean cache) {
                if (errCode == 200 && jsonObject != null) {
                    //初始化用户登录信息
                    if(UserManager.getInstance().isLoggedIn()){
                        // Re-login runs alongside the version check; its callbacks do not block
                        // the splash from moving on.
                        autoLogin();
                    }

                    final JSONObject jsonVersion = jsonObject.optJSONObject("version");
                    if (jsonVersion != null) {
                        // "forcibly" equal to 1 marks a forced update, and a missing field reads
                        // as 0, not forced; a missing "newid" also reads as 0.
                        final boolean force = jsonVersion.optInt("forcibly", 0) == 1;
                        final String newVer = jsonVersion.optString("newest");
                        final String notice = jsonVersion.optString("notice");
                        final String uploadUrl = jsonVersion.optString("upload");
                        final String newName = jsonVersion.optString("newname");
                        final int newVerCode = jsonVersion.optInt("newid", 0);
                        int curVerCode = PackageUtil.getVersionCode(SplashActivity.this);
                        if (curVerCode < newVerCode) {
                            NormalDialog dialog = new NormalDialog(SplashActivity.this);
                            // The dialog cannot be dismissed by touch or back, so the flow only
                            // goes on through one of its two buttons.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.setPromptTitle(getString(R.string.app_udpate_title));
                            dialog.setTextDes(notice);
                            dialog.setButton1(getString(R.string.action_ok), new NormalDialog.DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View view, NormalDialog normalDialog) {
                                    normalDialog.dismiss();
                                    if (!TextUtils.isEmpty(uploadUrl)) {
                                        String url = uploadUrl;
                                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                                            url = "http://" + url;
                                        Uri uri = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                    // Forced update: the app closes whether or not a link was
                                    // opened. Non-forced with no link: go on at once. Otherwise
                                    // wait until the user comes back, through updatePending and
                                    // onResume.
                                    if (force) {
                                        finish();
                                    } else if (TextUtils.isEmpty(uploadUrl)) {
                                        showAdvert();
                                    } else {
                                        onPause();
                                        updatePending = true;
                                    }
                                }
                            });
                            dialog.setButton2(getString(R.string.action_back), new NormalDialog.DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View view, NormalDialog normalDialog) {
                                    normalDialog.dismiss();
                                    // The back button on a forced update also closes the app;
                                    // otherwise the splash flow goes on.
                                    if (force)
                                        finish();
                                    else
                                        showAdvert();
                                }
                            });
                            dialog.show();
                        } else
                            showAdvert();
                    } else
                        showAdvert();
                } else
                    showAdvert();
                return false;
            }
        });
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Login type 1 uses the stored phone, the password passed through
        // SignRequestParams.MDString, and the token; any other type sends the stored union id,
        // nickname, avatar and type as a string.
        if (UserManager.getInstance().getLoginType() == 1) {
            API_SDK.ins().login(TAG, UserManager.getInstance().getPhone(), SignRequestParams.MDString(UserManager.getInstance().getPassword()), UserManager.getInstance().getLoginToken(),
                    new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject jsonObject, int errCode, String msg, int extra, boolean cache) {
                            if (errCode == 200 && jsonObject != null) {
                                String uid = jsonObject.optString("uid");
                                String token = jsonObject.optString("token");
                                // The token from the SDK step replaces the stored one before the
                                // second login call, which is sent with the same token.
                                UserManager.getInstance().setLoginToken(token);
                                API_User.ins().phoneLogin(TAG, uid, UserManager.getInstance().getPhone(), token, loginCallback);
                            } else if (errCode == 1008) {
                                //退出登录
                                UserManager.getInstance().logout(SplashActivity.this);
                                ToastUtil.showToast(msg);
                            } else {
                                ToastUtil.showToast(msg);
                            }
                            return false;
                        }
                    });
        } else {
            API_SDK.ins().appLogin(TAG, UserManager.getInstance().getUnionId(), UserManager.getInstance().getNickname(), UserManager.getInstance().getHeadPic(), String.valueOf(UserManager.getInstance().getLoginType()), UserManager.getInstance().getLoginToken(),
                    new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject jsonObject, int errCode, String msg, int extra, boolean cache) {
                            if (errCode == 200 && jsonObject != null) {
                                String uid = jsonObject.optString("uid");
                                String token = jsonObject.optString("token");
                                UserManager.getInstance().setLoginToken(token);
                                API_User.ins().appLogin(TAG, uid, token, UserManager.getInstance().getUnionId(), UserManager.getInstance().getHeadPic(), UserManager.getInstance().getNickname(), UserManager.getInstance().getLoginType(), loginCallback);
                            } else if (errCode == 1008) {
                                //退出登录
                                UserManager.getInstance().logout(SplashActivity.this);
                                ToastUtil.showToast(msg);
                            } else {
                                ToastUtil.showToast(msg);
                            }
                            return false;
                        }
                    });
        }
    }

    /**
     * Last step of the login chain for both login types: it turns the response into a User with
     * Gson, saves it, then asks for the bound phone by the user's joyuid.
     */
    JsonResponseCallback loginCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject jsonObject, int errCode, String msg, int extra, boolean cache) {
            hideLoadingDialog();
            if (errCode == 200 && jsonObject != null) {
                User user = new Gson().fromJson(jsonObject.toString(), User.class);
                UserManager.getInstance().saveUser(user);
                API_SDK.ins().checkPhone("http", user.getJoyuid(), phoneCheckCallback);
            } else
                ToastUtil.showToast(msg);
            return false;
        }
    };

    /**
     * A literal "null" phone is stored as an empty string, and the phone is written both to
     * UserManager and to its user object before saving again.
     */
    JsonResponseCallback phoneCheckCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject jsonObject, int errCode, String msg, int extra, boolean cache) {
            if (errCode == 200 && jsonObject != null) {
                String phone = jsonObject.optString("phone");
                if (TextUtils.equals(phone, "null"))
                    phone = "";
                UserManager.getInstance().setPhone(phone);
                UserManager.getInstance().user.setPhone(phone);
                UserManager.getInstance().saveUser(UserManager.getInstance().user);
            }
            return false;
        }
    };

    /**
     * Only MSG_GO_MAIN is handled; REORDER_TO_FRONT brings a MainActivity already in the task to
     * the front instead of starting another, and finish keeps this screen off the back stack.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_GO_MAIN:
                    //启动MainActivity
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    //关闭当前activity
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
