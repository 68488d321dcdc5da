/*
 * Checks the settings screen, the feedback form and the agreement web page the way a user reaches
 * them: from the Me tab of MainActivity, from the login and register screens, or by building the
 * activity directly. Each test first sets its login state, by phone through login or by the iv_qq
 * button on LoginActivity, then clicks entries and reads the Intent each click asked to start, the
 * toast shown and, for feedback, the line the StandIn server wrote to its log. fromMeTab reaches
 * an entry, open checks and builds the target activity, shown flushes posted toasts, and write
 * fills a cache folder with a file of known size.
 */
package com.aldano.gamevideo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.CheckBox;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.ui.activity.AboutActivity;
import com.aldano.gamevideo.ui.activity.BindPhoneActivity;
import com.aldano.gamevideo.ui.activity.FeedbackActivity;
import com.aldano.gamevideo.ui.activity.FindPasswordActivity;
import com.aldano.gamevideo.ui.activity.GeneralWebActivity;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.activity.MainActivity;
import com.aldano.gamevideo.ui.activity.RegisterActivity;
import com.aldano.gamevideo.ui.activity.SetupActivity;
import com.aldano.gamevideo.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** J38 settings, J39 feedback, J40 the user agreement page. */
public class SetupJobsTest extends AppTestCase {

    /** Opens the Me tab, taps the entry and returns the Intent it started. */
    private Intent fromMeTab(int entry) {
        // Built without an Intent; the click on the entry decides where the user goes next.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The Me tab's views exist only once its fragment has been attached after the tab switch,
        // so this waits until the entry can be found.
        waitFor("Me tab", () -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        return started(main);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Asserting the target class first turns a wrong destination into a clear failure rather
        // than an error while building the activity.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The last toast, after the posted ones are shown. */
    private static String shown() {
        // Running the main looper's posted work first makes toasts that were posted rather than
        // shown at once count as the last one.
        shadowOf(Looper.getMainLooper()).idle();
        return toast();
    }

    private static void write(String dir, int bytes) throws Exception {
        // Deleting and recreating the folder leaves exactly one file, j38.bin, holding the given
        // number of zero bytes, so the cache size shown is known.
        FileUtils.deleteDir(dir);
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "j38.bin"))) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void j38SettingsShowAndClearTheCacheAndOpenAbout() throws Exception {
        // 2048 plus 1024 bytes is 3072 bytes, which the screen shows as 3KB.
        write(GameVideoApp.cachePath, 2048);
        write(GameVideoApp.imagePath, 1024);
        SetupActivity setup = open(SetupActivity.class, new Intent(app, SetupActivity.class));
        assertEquals("3KB", text(setup, R.id.tv_cache_size));
        // Logged out, the logout row is hidden.
        assertEquals(View.GONE, setup.findViewById(R.id.rl_logout).getVisibility());

        // Clearing deletes the files in both folders, and the size shown drops to 0KB.
        setup.findViewById(R.id.rl_clear_cache).performClick();
        assertEquals("0KB", text(setup, R.id.tv_cache_size));
        assertFalse(new File(GameVideoApp.cachePath, "j38.bin").exists());
        assertFalse(new File(GameVideoApp.imagePath, "j38.bin").exists());

        setup.findViewById(R.id.rl_about).performClick();
        AboutActivity about = open(AboutActivity.class, started(setup));
        assertEquals("V1.0", text(about, R.id.tv_version));
    }

    @Test
    public void j38PasswordAndPhoneEntriesFollowLoginAndBoundPhone() throws Exception {
        // logged out: the Me tab opens settings, both entries there ask for a login
        SetupActivity setup = open(SetupActivity.class, fromMeTab(R.id.rl_setup));
        // Each started call takes the next Intent the screen asked for, so the two login Intents
        // are checked one at a time.
        setup.findViewById(R.id.rl_modify_password).performClick();
        assertEquals(LoginActivity.class.getName(), started(setup).getComponent().getClassName());
        setup.findViewById(R.id.rl_bind_phone).performClick();
        assertEquals(LoginActivity.class.getName(), started(setup).getComponent().getClassName());

        // logged in by QQ: no phone yet
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        // The iv_qq login needs the protocol box checked; the test waits until the user is logged
        // in and the login screen is closing.
        login.findViewById(R.id.iv_qq).performClick();
        waitFor("QQ login", () -> UserManager.getInstance().isLoggedIn() && login.isFinishing());
        setup = open(SetupActivity.class, new Intent(app, SetupActivity.class));
        setup.findViewById(R.id.rl_modify_password).performClick();
        // Without a bound phone, modifying the password only shows a toast and starts nothing.
        assertEquals(app.getString(R.string.bind_phone_empty), shown());
        assertNull(started(setup));
        setup.findViewById(R.id.rl_bind_phone).performClick();
        // The same account can open the bind-phone screen.
        assertEquals(BindPhoneActivity.class.getName(), started(setup).getComponent().getClassName());

        // logged in by phone: the phone shows masked, modify opens, bind is not needed
        UserManager.getInstance().logout(setup);
        // Logout starts the main screen through setup; reading that Intent here keeps it from
        // being taken for the next click's.
        started(setup); // logout restarts the main screen
        login("13800000001", "abc123");
        setup = open(SetupActivity.class, new Intent(app, SetupActivity.class));
        // The phone is masked by keeping the first three and last three digits: 13800000001
        // becomes 138*****001.
        assertEquals("138*****001", text(setup, R.id.tv_phone));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.rl_logout).getVisibility());
        setup.findViewById(R.id.rl_modify_password).performClick();
        Intent modify = started(setup);
        assertEquals(FindPasswordActivity.class.getName(), modify.getComponent().getClassName());
        // The password screen is FindPasswordActivity, told apart by the title extra it receives.
        assertEquals(app.getString(R.string.modify_password), modify.getStringExtra("title"));
        setup.findViewById(R.id.rl_bind_phone).performClick();
        // An account that already has a phone gets a toast instead of the bind screen.
        assertEquals(app.getString(R.string.bind_phone_not_need), shown());
        assertNull(started(setup));
    }

    @Test
    public void j39FeedbackReachesTheServer() throws Exception {
        login("13800000001", "abc123");
        // Logged in, the feedback entry opens FeedbackActivity directly.
        FeedbackActivity feedback = open(FeedbackActivity.class, fromMeTab(R.id.rl_feedback));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("视频加载太慢");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("qq 123456");
        feedback.findViewById(R.id.btn_submit).performClick();
        // The form closes only after the server has accepted the feedback.
        waitFor("feedback", feedback::isFinishing);
        assertEquals(app.getString(R.string.feedback_success), shown());
        // Takes the first line of the StandIn server's log that starts with "FEEDBACK "; with none
        // found the empty string makes the next assertion fail.
        String held = Files.readAllLines(Paths.get("target/standin.log")).stream()
                .filter(l -> l.startsWith("FEEDBACK ")).findFirst().orElse("");
        // The line found is the assertion message, so a failure shows what the server received; it
        // must hold the user id, content and contact as JSON fields.
        assertTrue(held, held.contains("\"uid\":\"10001\"") && held.contains("\"content\":\"视频加载太慢\"")
                && held.contains("\"contact\":\"qq 123456\""));
    }

    @Test
    public void j39FeedbackChecksAndFailure() throws Exception {
        // logged out, the Me tab asks for a login first
        assertEquals(LoginActivity.class.getName(), fromMeTab(R.id.rl_feedback).getComponent().getClassName());

        login("13800000001", "abc123");
        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent(app, FeedbackActivity.class));
        EditText content = feedback.findViewById(R.id.et_content);
        EditText contact = feedback.findViewById(R.id.et_contact);
        // Content of spaces only counts as empty and is refused before any request.
        content.setText("  ");
        contact.setText("qq 123456");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.feedback_content_empty), shown());
        content.setText("闪退");
        // An empty contact is refused in the same way, with its own message.
        contact.setText("");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.feedback_contact_empty), shown());

        contact.setText("qq 123456");
        // With the server stopped, submitting fails with a toast and the form stays open, keeping
        // what was typed.
        StandIn.stop();
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor("failure", () -> app.getString(R.string.feedback_failed).equals(toast()));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void j40AgreementFromLoginAndRegisterStepsBackThroughItsPages() throws Exception {
        String protocol = "http://user.center.example/protocol.html";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_protocol).performClick();
        GeneralWebActivity web = open(GeneralWebActivity.class, started(login));
        // The shadow records the URLs loaded, the page history and how many times goBack was
        // called.
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
        assertEquals(protocol, page.getLastLoadedUrl());
        assertEquals(app.getString(R.string.app_protocol), text(web, R.id.title));
        assertEquals(View.VISIBLE, web.findViewById(R.id.title_bar).getVisibility());

        // the user follows a link in the page: Back returns to the agreement, then closes
        page.pushEntryToHistory(protocol);
        page.pushEntryToHistory("http://user.center.example/privacy.html");
        // The title bar's back button steps the page back once and leaves the activity open.
        web.findViewById(R.id.ib_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // The system back press does not step the page back: the goBack count stays at 1 and the
        // activity finishes.
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(web.isFinishing());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The register screen's agreement link opens the same page with the same title.
        register.findViewById(R.id.tv_protocol).performClick();
        web = open(GeneralWebActivity.class, started(register));
        assertEquals(protocol, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.app_protocol), text(web, R.id.title));
    }
}
