/*
 * Covers app start: SplashActivity's storage permission request, first-run guide video, version
 * check and timed hand-off to MainActivity; the fresh login SplashActivity performs for a stored
 * phone or social account; and MainActivity's tabs and double-back exit. Time is driven by the
 * paused main looper through idle and idleFor, so the three-second wait is measured to the
 * millisecond, and whileStandInWaits freezes the StandIn server process so its reply cannot arrive
 * before the splash screen is built. Server state is set by StandIn.api calls or by restarting it
 * from an edited copy of its seed data, and local state is read back from the app's
 * SharedPreferences.
 */
package com.aldano.gamevideo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.net.SignRequestParams;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.activity.MainActivity;
import com.aldano.gamevideo.ui.activity.SplashActivity;
import com.aldano.gamevideo.ui.home.HomeMainFragment;
import com.aldano.gamevideo.ui.home.HomeUserFragment;
import com.aldano.gamevideo.ui.home.HomeVideoFragment;
import com.aldano.gamevideo.ui.widget.video.FullScreenVideoView;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J01 launch, J02 automatic re-login, J03 main screen. */
public class StartJobsTest extends AppTestCase {

    // ---- J01 ----

    @Test
    public void firstRunPlaysGuideThenLaterRunsWaitThreeSeconds() throws Exception {
        // With the permission already granted, the splash screen goes straight to its own work
        // without the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A first run shows the guide; the wait covers the version check.
        waitFor("guide", () -> first.findViewById(R.id.rl_guide).getVisibility() == View.VISIBLE);
        FullScreenVideoView video = first.findViewById(R.id.video_view);
        // The guide plays a raw resource of the app's own package.
        assertEquals("android.resource://com.aldano.gamevideo/" + 0x7f060000, shadowOf(video).getVideoURIString());
        // Skip opens the main screen and finishes the splash screen.
        first.findViewById(R.id.btn_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertMain(started(first));
        assertTrue(first.isFinishing());

        // the stored version name now matches: no guide, MainActivity 3 s after the server's reply
        SplashActivity later = whileStandInWaits(() -> Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Once the reply has been handled, the next main-looper task is scheduled in the future:
        // the delayed start of MainActivity.
        waitFor("reply", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        assertEquals(View.GONE, later.findViewById(R.id.rl_guide).getVisibility());
        // 2999 ms starts nothing and one more millisecond starts MainActivity, so the delay is
        // exactly 3000 ms from the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(started(later));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertMain(started(later));
    }

    @Test
    public void guideEndsIntoMainAndDeniedStorageOffersSettings() {
        // Denied storage makes the splash screen ask through PermissionActivity.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionActivity perm = null;
        Intent ask;
        // Follows each started Intent that names a component; each must be PermissionActivity and
        // resolvable in the manifest. The loop stops at the first Intent without a component, the
        // system's own permission request, or when none is left.
        while ((ask = started(splash)) != null && ask.getComponent() != null) { // then the system's request
            assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
            assertNotNull(app.getPackageManager().resolveActivity(ask, 0));
            perm = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String[] asked = shadowOf(perm).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The permission screen is told the user denied the request.
        perm.onRequestPermissionsResult(shadowOf(perm).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The denial leaves a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        waitFor("guide", () -> splash.findViewById(R.id.rl_guide).getVisibility() == View.VISIBLE);
        // Calling the completion listener stands for the guide video ending, which leads to
        // MainActivity.
        shadowOf((FullScreenVideoView) splash.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertMain(started(splash));
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        // The server now reports a newer version that is not forced.
        seedVersion(0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = c.get();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(app.getString(R.string.app_udpate_title), text(dialog, com.aldano.library.R.id.lib_tv_dialog_title));
        assertEquals("新版本上线", text(dialog, com.aldano.library.R.id.lib_tv_dialog_des));
        // The first button opens the download address with ACTION_VIEW and keeps the splash screen
        // open.
        dialog.findViewById(com.aldano.library.R.id.lib_btn_dialog_1).performClick();
        Intent download = started(splash);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://gvapi.example/download/gamevideo.apk", download.getDataString());
        assertFalse(splash.isFinishing());
        // Pausing and resuming stands for coming back from the download page; the app carries on
        // to the guide.
        c.pause().resume(); // back from the download page: the app goes on
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_guide).getVisibility());

        // back goes on as well
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // isFor checks that the latest dialog belongs to this new splash screen, not the previous
        // one.
        waitFor("update dialog", () -> isFor(again));
        ShadowDialog.getLatestDialog().findViewById(com.aldano.library.R.id.lib_btn_dialog_2).performClick();
        // The second button dismisses the dialog; after three seconds the main screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertMain(started(again));
    }

    @Test
    public void forcedUpdateClosesTheApp() throws Exception {
        // The server now reports a forced update.
        seedVersion(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity ok = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("update dialog", () -> isFor(ok));
        // With a forced update the first button opens the download and also finishes the splash
        // screen.
        ShadowDialog.getLatestDialog().findViewById(com.aldano.library.R.id.lib_btn_dialog_1).performClick();
        assertEquals(Intent.ACTION_VIEW, started(ok).getAction());
        assertTrue(ok.isFinishing());

        SplashActivity back = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("update dialog", () -> isFor(back));
        // The second button finishes the splash screen at once, and even five seconds later
        // nothing has been started.
        ShadowDialog.getLatestDialog().findViewById(com.aldano.library.R.id.lib_btn_dialog_2).performClick();
        assertTrue(back.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(started(back));
    }

    // ---- J02 ----

    @Test
    public void storedPhoneAccountSignsInAgainAtStart() throws Exception {
        login("13800000001", "abc123");
        String oldToken = UserManager.getInstance().getLoginToken();
        // The nickname is changed on the server directly, so only a fresh login at start can bring
        // it to the device.
        StandIn.api("http://gvapi.example/user/update_userinfo", "uid", "10001", "nickname", "改过的昵称");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen signs in again and stores the user record the server returned.
        waitFor("user saved", () -> "改过的昵称".equals(storedUser().optString("nickname")));
        String token = UserManager.getInstance().getLoginToken();
        assertNotEquals(oldToken, token);
        // The new token is accepted by the server's phone login, code 200.
        assertEquals(200, StandIn.api("http://gvapi.example/login/phone_login", "uid", "10001",
                "phone", "13800000001", "token", token).getInt("code"));
    }

    @Test
    public void storedSocialAccountSignsInAgainAtStart() throws Exception {
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
        ((CheckBox) lc.get().findViewById(R.id.cb_protocol)).setChecked(true);
        lc.get().findViewById(R.id.iv_qq).performClick();
        waitFor("QQ login", () -> UserManager.getInstance().isLoggedIn());
        // The login screen is taken through pause, stop and destroy before the splash screen is
        // built.
        lc.pause().stop().destroy();
        String uid = UserManager.getInstance().getUid();
        String oldToken = UserManager.getInstance().getLoginToken();
        // This social login is stored as login type 2.
        assertEquals(2, UserManager.getInstance().getLoginType());
        // A phone is bound on the server side, with the code read from the server's SMS record, so
        // the next start must pick it up.
        StandIn.api("http://gvapi.example/sdk/send_code", "phone", "13900000009", "type", "3");
        StandIn.api("http://gvapi.example/sdk/bind_phone", "uid", uid, "phone", "13900000009", "code", StandIn.sms("13900000009"));

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The start-time login brings in the phone and issues a new token, which app_login
        // accepts.
        waitFor("phone checked", () -> "13900000009".equals(UserManager.getInstance().getPhone()));
        String token = UserManager.getInstance().getLoginToken();
        assertNotEquals(oldToken, token);
        assertEquals(200, StandIn.api("http://gvapi.example/login/app_login", "uid", uid, "token", token).getInt("code"));
        assertEquals("13900000009", storedUser().optString("phone"));
    }

    @Test
    public void revokedSessionLogsOutWithServerMessage() throws Exception {
        login("13800000001", "abc123");
        // Resetting the password on the server, with the new password passed through MDString,
        // ends the stored session.
        StandIn.api("http://gvapi.example/sdk/send_code", "phone", "13800000001", "type", "2");
        StandIn.api("http://gvapi.example/sdk/reset_password", "phone", "13800000001",
                "password", SignRequestParams.MDString("new456"), "code", StandIn.sms("13800000001"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen's login attempt fails and logs the user out.
        waitFor("logout", () -> !UserManager.getInstance().isLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();
        // The server's message is shown as the toast, and the app still continues to the main
        // screen.
        assertEquals("登录已失效，请重新登录", toast());
        assertMain(started(splash));
        // Reloading the user from storage confirms the logout was saved, not only held in memory.
        UserManager.getInstance().loadUser(null);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    // ---- J03 ----

    @Test
    public void mainScreenTabsAndBackTwiceExits() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Robolectric's TabHost keeps the indicators itself; a tap on one calls setCurrentTab
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // The first tab's fragment fills rl_content; after each tab switch the looper runs so the
        // fragment change takes place before it is checked.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rl_content) instanceof HomeMainFragment);
        tabs.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rl_content) instanceof HomeVideoFragment);
        tabs.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rl_content) instanceof HomeUserFragment);
        tabs.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rl_content) instanceof HomeMainFragment);

        // The first back press only shows the exit toast; the second, with no time advanced
        // between them, finishes the main screen.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_exit), toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ---- helpers ----

    private static void assertMain(Intent i) {
        assertNotNull(i);
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
    }

    private JSONObject storedUser() {
        try {
            // Reads the user record saved under key_user_info; a missing record gives "{}", an
            // empty object, so optString returns an empty string.
            return new JSONObject(app.getSharedPreferences("mofang_share_preference", 0).getString("key_user_info", "{}"));
        } catch (org.json.JSONException e) {
            // A parse failure becomes a test failure without a checked exception for callers to
            // declare.
            throw new AssertionError(e);
        }
    }

    private static boolean isFor(android.app.Activity a) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // A dialog's context wraps the activity, so the base context is compared; this tells a new
        // splash screen's dialog from one left by an earlier screen.
        return d != null && d.getContext() instanceof android.content.ContextWrapper
                && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs what while the stand-in process is stopped, so its replies come only after it. */
    static <T> T whileStandInWaits(java.util.function.Supplier<T> what) throws Exception {
        // The server process id comes from the standin.pid system property; SIGSTOP pauses it, so
        // requests sent meanwhile get no reply.
        String pid = System.getProperty("standin.pid");
        new ProcessBuilder("kill", "-STOP", pid).start().waitFor();
        try {
            return what.get();
        } finally {
            // SIGCONT resumes the server in finally, even when what throws.
            new ProcessBuilder("kill", "-CONT", pid).start().waitFor();
        }
    }

    /** Starts the stand-in from its seed with a newer version record (forced or not). */
    private static void seedVersion(int forced) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8));
        // Sets a newer version id of 2, the forced flag and the notice text on the seed's version
        // record.
        data.getJSONObject("version").put("newid", 2).put("forcibly", forced).put("notice", "新版本上线");
        // The same file in target is overwritten on every call, then the server restarts from it.
        File seed = new File("target/seed-version.json");
        Files.write(seed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StandIn.restart(seed);
    }
}
