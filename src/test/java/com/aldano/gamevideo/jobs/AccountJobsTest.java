/*
 * Drives the account screens the way a user does, each test starting from the fresh server and app
 * state AppTestCase provides. Screens are built directly with Robolectric and linked by hand. An
 * Intent one activity starts is read with started or getNextStartedActivityForResult and used to
 * build the next, and results go back through receiveResult. Outcomes are checked on screen and
 * against the server through StandIn.api, which bypasses the app. The private helpers at the end
 * do the typing, tapping, toast checks and the recurring social sign-in and SMS steps.
 */
package com.aldano.gamevideo.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.db.dao.DaoFactory;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.net.SignRequestParams;
import com.aldano.gamevideo.ui.activity.*;
import com.google.gson.Gson;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J29-J34 and J37: the Me tab, signing in, registering, passwords, binding a phone, logging out. */
public class AccountJobsTest extends AppTestCase {

    /**
     * This is the base of every API address; requests to it go through the proxy that
     * StandIn.restart set.
     */
    private static final String API = "http://gvapi.example/";

    @Test
    public void j29MeTab() throws Exception {
        // a watched video, stored as VideoDetailActivity stores it
        DaoFactory.getVideoDao().save(new Gson().fromJson(StandIn.api(API + "video/video_detail", "vid", "1001", "uid", "")
                .getJSONObject("data").toString(), Video.class));
        // The video saved above was fetched with an empty uid before anyone signs in. It is the
        // single history item asserted at the end.
        MainActivity main = meTab();
        assertEquals(app.getString(R.string.personal_not_login), text(main, R.id.tv_username));
        // Each of these entries needs an account, so with nobody signed in each click must start
        // LoginActivity. started consumes one Intent per click, so every click is checked on its
        // own.
        for (int id : new int[]{R.id.ll_follow, R.id.ll_video, R.id.ll_history, R.id.rl_collection, R.id.rl_feedback, R.id.rl_user}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        }
        main.findViewById(R.id.rl_setup).performClick();
        assertEquals(SetupActivity.class.getName(), started(main).getComponent().getClassName());

        String uid = socialLogin(R.id.iv_qq);
        // The MainActivity built before login updates itself after the login, and waitFor keeps
        // idling until it does.
        waitFor("Me tab after login", () -> text(main, R.id.tv_username).equals(UserManager.getInstance().getNickname()));
        assertEquals(app.getString(R.string.personal_intro_empty), text(main, R.id.tv_intro));
        // changed on another device: profile, a follow, a bound phone
        StandIn.api(API + "user/update_userinfo", "uid", uid, "nickname", "阿飞", "sex", "1", "des", "喜欢看解说");
        StandIn.api(API + "user/focus_user", "uid", uid, "buid", "10002");
        StandIn.api(API + "sdk/send_code", "phone", "13900000029", "type", "3");
        // The code the bind needs is read from the log where the server wrote it after send_code.
        StandIn.api(API + "sdk/bind_phone", "uid", uid, "phone", "13900000029", "code", StandIn.sms("13900000029"));

        // A second MainActivity loads the profile again, so it must show every server-side change:
        // the new name and intro, one follow, no uploaded videos and the one saved history item.
        MainActivity again = meTab();
        waitFor("refreshed Me tab", () -> text(again, R.id.tv_username).equals("阿飞"));
        assertEquals("喜欢看解说", text(again, R.id.tv_intro));
        assertEquals("1", text(again, R.id.tv_follow_count));
        assertEquals("0", text(again, R.id.tv_video_count));
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.rv_history)).getAdapter().getItemCount());
        // The phone reaches UserManager asynchronously, hence waitFor rather than assertEquals.
        waitFor("bound phone", () -> UserManager.getInstance().getPhone().equals("13900000029"));
    }

    @Test
    public void j30PhoneLogin() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.rl_collection).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(main)).setup().get();
        // The button starts disabled, yet performClick still runs its listener, which is how the
        // empty-phone check below is reached.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        assertToast(R.string.error_mobile_empty, () -> click(login, R.id.btn_login));
        type(login, R.id.et_password, "abc123");
        // With ten digits and both fields filled, the button enables, but the number is rejected
        // as malformed.
        type(login, R.id.et_phone, "2380000000");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertToast(R.string.error_mobile_error, () -> click(login, R.id.btn_login));
        type(login, R.id.et_phone, "13800000001");
        // A five-character password fails with error_password straight after the click. The wrong
        // six-character one needs waitFor, because its message arrives asynchronously.
        type(login, R.id.et_password, "abc12");
        assertToast(R.string.error_password, () -> click(login, R.id.btn_login));
        type(login, R.id.et_password, "abc124");
        click(login, R.id.btn_login);
        waitFor("wrong password", () -> "密码错误".equals(toast()));
        assertFalse(UserManager.getInstance().isLoggedIn());

        type(login, R.id.et_password, "abc123");
        click(login, R.id.btn_login);
        waitFor("login", () -> UserManager.getInstance().isLoggedIn() && login.isFinishing());
        waitFor("Me tab", () -> text(main, R.id.tv_username).equals("小明"));
        assertEquals("10001", UserManager.getInstance().getUid());
        // Login type 1 comes from a phone login; j31 expects 2 to 4 for the three social icons.
        assertEquals(1, UserManager.getInstance().getLoginType());
        assertEquals("abc123", UserManager.getInstance().getPassword());
        // The session is persisted as JSON under key_user_info in the app's shared preferences.
        JSONObject stored = new JSONObject(app.getSharedPreferences("mofang_share_preference", 0).getString("key_user_info", "{}"));
        assertEquals("10001", stored.getString("uid"));
        // the stored token is the one the server handed out
        assertEquals(200, StandIn.api(API + "login/phone_login", "uid", "10001", "phone", "13800000001",
                "token", UserManager.getInstance().getLoginToken()).getInt("code"));
    }

    @Test
    public void j31SocialLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertToast(R.string.login_protocol_no_agree, () -> click(login, R.id.iv_qq));
        // The condition is true at once, so this only idles the main looper one more time to let
        // any late callback run.
        waitFor("no authorisation", () -> true);
        assertFalse(UserManager.getInstance().isLoggedIn());

        // The icons, their unionId prefixes and the login types 2, 3 and 4 are matched by index.
        int[] icons = {R.id.iv_qq, R.id.iv_weixin, R.id.iv_sina};
        String[] platforms = {"qq_", "weixin_", "sina_"};
        for (int i = 0; i < 3; i++) {
            String uid = socialLogin(icons[i]);
            assertEquals(i + 2, UserManager.getInstance().getLoginType());
            String unionId = UserManager.getInstance().getUnionId();
            assertTrue(unionId, unionId.startsWith(platforms[i]));
            // The profile copied into UserManager must equal the server's user_info for that uid.
            JSONObject user = StandIn.api(API + "user/user_info", "uid", uid, "buid", uid).getJSONObject("data").getJSONObject("user");
            assertEquals(user.getString("nickname"), UserManager.getInstance().getNickname());
            assertEquals(user.getString("headpic"), UserManager.getInstance().getHeadPic());
            // the same identity signs in to the same account again
            assertEquals(uid, socialLogin(icons[i]));
        }
    }

    @Test
    public void j32Register() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_register);
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        // Register is started for a result with request code 103, and the result is routed back by
        // hand below.
        assertEquals(103, toRegister.requestCode);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
        assertToast(R.string.input_phone_num, () -> click(reg, R.id.btn_smscode));
        // Ten digits fail the format check before any SMS is sent.
        type(reg, R.id.et_phone, "1390000003");
        assertToast(R.string.error_mobile_error, () -> click(reg, R.id.btn_smscode));
        type(reg, R.id.et_phone, "13900000032");
        click(reg, R.id.btn_smscode);
        // The button disables while the countdown runs, and that is the sign the code was sent.
        waitFor("SMS", () -> !reg.findViewById(R.id.btn_smscode).isEnabled());
        String code = StandIn.sms("13900000032");
        assertNotNull(code);
        // After 30 s of clock the label is still counting down. After 61 s in total it is back to
        // the plain label and enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(text(reg, R.id.btn_smscode), text(reg, R.id.btn_smscode).endsWith(app.getString(R.string.txt_bind_resend)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(app.getString(R.string.get_sms_mark), text(reg, R.id.btn_smscode));
        assertTrue(reg.findViewById(R.id.btn_smscode).isEnabled());

        ((CheckBox) reg.findViewById(R.id.cb_protocol)).setChecked(false);
        // Registration checks run in this order: agreement, empty phone, malformed phone, missing
        // code, then password. Each step fixes one field to reach the next check.
        assertToast(R.string.error_check_agreement, () -> click(reg, R.id.btn_register));
        ((CheckBox) reg.findViewById(R.id.cb_protocol)).setChecked(true);
        type(reg, R.id.et_phone, "");
        assertToast(R.string.error_mobile_empty, () -> click(reg, R.id.btn_register));
        type(reg, R.id.et_phone, "2390000003");
        assertToast(R.string.error_mobile_error, () -> click(reg, R.id.btn_register));
        type(reg, R.id.et_phone, "13900000032");
        assertToast(R.string.error_mobile_vertify, () -> click(reg, R.id.btn_register));
        type(reg, R.id.et_smscode, code);
        type(reg, R.id.et_password, "pw_123");
        assertToast(R.string.error_password, () -> click(reg, R.id.btn_register));
        type(reg, R.id.et_password, "pw1234");
        click(reg, R.id.btn_register);
        waitFor("registered", () -> reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

        // Hands RegisterActivity's result to LoginActivity as Android would, and LoginActivity
        // then finishes with the new account signed in.
        shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertTrue(login.isFinishing());
        // The new account's nickname ends with the last four digits of the phone.
        assertEquals("玩家0032", UserManager.getInstance().getNickname());
        // The server accepts the new password in the hashed form that SignRequestParams.MDString
        // produces.
        assertEquals(200, StandIn.api(API + "sdk/login", "phone", "13900000032", "password",
                SignRequestParams.MDString("pw1234"), "token", "").getInt("code"));
    }

    @Test
    public void j33FindAndModifyPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_forget_pwd);
        ShadowActivity.IntentForResult toFind = shadowOf(login).getNextStartedActivityForResult();
        // Forgot-password uses request code 104, and its result carries the phone back to
        // LoginActivity.
        assertEquals(104, toFind.requestCode);
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, toFind.intent).setup().get();
        assertEquals(app.getString(R.string.find_password), text(find, R.id.tv_title));
        String code = sendCode(find, "13800000003");
        assertToast(R.string.error_mobile_empty, () -> { type(find, R.id.et_phone, ""); click(find, R.id.btn_confirm); });
        assertToast(R.string.error_mobile_error, () -> { type(find, R.id.et_phone, "1380000000"); click(find, R.id.btn_confirm); });
        type(find, R.id.et_phone, "13800000003");
        assertToast(R.string.error_mobile_vertify, () -> click(find, R.id.btn_confirm));
        type(find, R.id.et_smscode, code);
        assertToast(R.string.error_password, () -> { type(find, R.id.et_password, "new"); click(find, R.id.btn_confirm); });
        type(find, R.id.et_password, "newpw1");
        // A new password alone is not enough: a missing or a different repeat each gives its own
        // toast.
        assertToast(R.string.error_password_again, () -> click(find, R.id.btn_confirm));
        assertToast(R.string.error_password_nosame, () -> { type(find, R.id.et_password_again, "newpw2"); click(find, R.id.btn_confirm); });
        type(find, R.id.et_password_again, "newpw1");
        click(find, R.id.btn_confirm);
        waitFor("reset", find::isFinishing);

        shadowOf(login).receiveResult(toFind.intent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        // The result fills in the phone, and LoginActivity signs in with the new password on its
        // own, with no further tap.
        assertEquals("13800000003", text(login, R.id.et_phone));
        waitFor("login with the new password", () -> UserManager.getInstance().isLoggedIn() && login.isFinishing());
        assertEquals("10003", UserManager.getInstance().getUid());
        // Code 1002 for the old password shows that it no longer works.
        assertEquals(1002, StandIn.api(API + "sdk/login", "phone", "13800000003", "password",
                SignRequestParams.MDString("qwe456"), "token", "").getInt("code"));

        // from settings: the page just closes
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        click(setup, R.id.rl_modify_password);
        // The same FindPasswordActivity opens from settings for changing the password, with a
        // different title.
        FindPasswordActivity modify = Robolectric.buildActivity(FindPasswordActivity.class, started(setup)).setup().get();
        assertEquals(app.getString(R.string.modify_password), text(modify, R.id.tv_title));
        type(modify, R.id.et_smscode, sendCode(modify, "13800000003"));
        type(modify, R.id.et_password, "newpw3");
        type(modify, R.id.et_password_again, "newpw3");
        click(modify, R.id.btn_confirm);
        waitFor("modified", modify::isFinishing);
        assertEquals(200, StandIn.api(API + "sdk/login", "phone", "13800000003", "password",
                SignRequestParams.MDString("newpw3"), "token", "").getInt("code"));
    }

    @Test
    public void j34BindPhone() throws Exception {
        String uid = socialLogin(R.id.iv_qq);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // A social account has no phone, so the label is empty and changing the password is
        // refused until a phone is bound.
        assertEquals("", text(setup, R.id.tv_phone));
        assertToast(R.string.bind_phone_empty, () -> click(setup, R.id.rl_modify_password));
        click(setup, R.id.rl_bind_phone);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started(setup)).setup().get();
        // Binding checks for an empty phone, a malformed phone and a missing code before anything
        // is sent.
        assertToast(R.string.error_mobile_empty, () -> click(bind, R.id.btn_finish));
        assertToast(R.string.error_mobile_error, () -> { type(bind, R.id.et_phone, "1390000003"); click(bind, R.id.btn_finish); });
        type(bind, R.id.et_phone, "13900000034");
        assertToast(R.string.error_mobile_vertify, () -> click(bind, R.id.btn_finish));
        click(bind, R.id.btn_smscode);
        waitFor("SMS", () -> !bind.findViewById(R.id.btn_smscode).isEnabled());
        type(bind, R.id.et_smscode, StandIn.sms("13900000034"));
        click(bind, R.id.btn_finish);
        waitFor("bound", bind::isFinishing);
        assertEquals(app.getString(R.string.bind_phone_success), toast());
        assertEquals("13900000034", StandIn.api(API + "sdk/check_phone", "joyuid", uid).getJSONObject("data").getString("phone"));

        SetupActivity after = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // The bound number is shown masked: its first three digits, five asterisks, then its last
        // three.
        assertEquals("139*****034", text(after, R.id.tv_phone));
        // Once a phone is bound, a second bind is refused.
        assertToast(R.string.bind_phone_not_need, () -> click(after, R.id.rl_bind_phone));
    }

    @Test
    public void j37Logout() throws Exception {
        socialLogin(R.id.iv_qq);
        File cached = new File(GameVideoApp.cachePath, "cached.txt");
        // A file in the cache path, which logging out must delete while keeping the directory.
        assertTrue(cached.createNewFile());
        MainActivity main = meTab();
        waitFor("Me tab", () -> text(main, R.id.tv_username).equals(UserManager.getInstance().getNickname()));
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();

        click(setup, R.id.rl_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setup_logout_desc), ((TextView) dialog.findViewById(R.id.lib_tv_dialog_des)).getText().toString());
        // The first dialog button cancels: the dialog closes and the account stays signed in.
        dialog.findViewById(R.id.lib_btn_dialog_1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(UserManager.getInstance().isLoggedIn());

        click(setup, R.id.rl_logout);
        // The second button confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_btn_dialog_2).performClick();
        // Idles the main looper once so the logout can run.
        waitFor("logged out", () -> true);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(setup.isFinishing());
        assertEquals(MainActivity.class.getName(), started(setup).getComponent().getClassName());
        // The MainActivity that is already open switches back to its not-logged-in name.
        assertEquals(app.getString(R.string.personal_not_login), text(main, R.id.tv_username));
        // The stored user info must be an empty string, not removed: a missing key would return
        // the null default and fail.
        assertEquals("", app.getSharedPreferences("mofang_share_preference", 0).getString("key_user_info", null));
        assertFalse(cached.exists());
        assertTrue(new File(GameVideoApp.cachePath).isDirectory());
    }

    @Test
    public void serverRefusalsShowTheirMessage() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // For a phone the server already has, the SMS request is refused with a message, and the
        // button stays enabled.
        type(reg, R.id.et_phone, "13800000001");
        click(reg, R.id.btn_smscode);
        waitFor("registered phone", () -> "该手机号已注册".equals(toast()));
        assertTrue(reg.findViewById(R.id.btn_smscode).isEnabled());
        type(reg, R.id.et_phone, "13900000040");
        // The wrong code is refused; the screen stays open and nobody is signed in.
        type(reg, R.id.et_smscode, "1");
        type(reg, R.id.et_password, "pw1234");
        click(reg, R.id.btn_register);
        waitFor("wrong code", () -> "验证码错误".equals(toast()));
        assertFalse(reg.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());

        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.et_phone, "13900000041");
        click(find, R.id.btn_smscode);
        waitFor("unknown phone", () -> "该手机号未注册".equals(toast()));

        // an account the server no longer knows: the Me tab keeps the stored profile and says why
        socialLogin(R.id.iv_qq);
        // Restarting the server drops the account just created, while UserManager still holds it.
        StandIn.restart();
        MainActivity main = meTab();
        waitFor("refresh refused", () -> "用户不存在".equals(toast()));
        assertEquals(UserManager.getInstance().getNickname(), text(main, R.id.tv_username));
    }

    /** Signs in through LoginActivity with a social platform's icon; returns the account's uid. */
    private String socialLogin(int icon) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        // The box ticked above is required; unticked, a click only shows a toast, as j31 checks.
        click(login, icon);
        // Waits only for LoginActivity to close; callers read UserManager right after.
        waitFor("social login", login::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        return UserManager.getInstance().getUid();
    }

    /** Types the phone, taps the SMS button and returns the code the stand-in sent. */
    private static String sendCode(Activity a, String phone) throws Exception {
        type(a, R.id.et_phone, phone);
        click(a, R.id.btn_smscode);
        // The disabled button is the sign the code was sent; the code is then read from the
        // server's log.
        waitFor("SMS", () -> !a.findViewById(R.id.btn_smscode).isEnabled());
        return StandIn.sms(phone);
    }

    private MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Switches to tab index 2, whose views the tests then read, and this idle runs the work
        // that the tab change posted.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private void assertToast(int message, Runnable action) {
        // Clears earlier toasts first, so one left from a previous step cannot pass the check.
        org.robolectric.shadows.ShadowToast.reset();
        action.run();
        // Toasts shown from posted work appear only after the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(message), toast());
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
