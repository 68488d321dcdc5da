/*
 * Shared base for tests that drive the app's activities. Before each test it restarts StandIn's
 * server and reports Wi-Fi; after each it resets the app's static state by reflection and stops
 * the server. Helpers let subclasses wait on the main looper for asynchronous results, read the
 * last toast, find views, take the next started Intent and sign in through LoginActivity's screen.
 */
package com.aldano.gamevideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.ui.activity.LoginActivity;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that run the app: a fresh server stand-in behind the proxy setting, Wi-Fi,
 * and the app's process-wide state dropped after each test (a device starts a new process).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        StandIn.restart();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Static fields can outlive a test while each test gets a fresh Application, so each
     * singleton, flag and registry listed here is cleared. A renamed field makes getDeclaredField
     * throw NoSuchFieldException, which fails the teardown.
     */
    @After
    public void dropProcessState() throws Exception {
        set(com.aldano.gamevideo.util.ToastUtil.class, "currentToast", null);
        set(GameVideoApp.class, "instance", null);
        set(GameVideoApp.class, "app", null);
        set(GameVideoApp.class, "initialized", false);
        set(UserManager.class, "instance", null);
        set(com.aldano.gamevideo.util.DataCache.class, "instance", null);
        set(com.aldano.gamevideo.db.dao.DaoFactory.class, "videoDao", null);
        set(com.aldano.gamevideo.account.FilterManager.class, "instance", null);
        set(com.aldano.gamevideo.util.ImageLoader.class, "instance", null);
        set(com.shuyu.gsyvideoplayer.GSYVideoManager.class, "videoManager", null);
        ((Map<?, ?>) get(com.aldano.library.runtime.event.EventManager.ins(), "listeners")).clear();
        ((Collection<?>) get(com.aldano.library.runtime.ActivityManager.ins(), "activityStack")).clear();
        set(com.aldano.library.util.ClickUtil.class, "lastClickTime", -1L);
        com.bumptech.glide.Glide.tearDown();
        StandIn.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Sets a wall-clock deadline of 10 s. Each pass runs all due main-looper tasks without
        // moving the clock, then checks the condition.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so a condition that already holds
            // passes even when the time is up.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // A short real sleep lets network threads post their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The text of the last toast the app showed (plain or with the app's own layout), or null. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // A toast with no custom view was made from text alone. Otherwise the first TextView in
        // its view holds the message, and the result is null when there is none.
        if (t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = find(t.getView(), TextView.class);
        return text == null ? null : text.getText().toString();
    }

    /** The first view of this class in the tree under v, v included. */
    protected static <T extends View> T find(View v, Class<T> cls) {
        // Searches pre-order depth-first: v itself, then each child's whole subtree in index
        // order.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The next activity the app started from this one, or null. */
    protected static Intent started(Activity from) {
        // Robolectric takes the Intent off its queue, so each call returns the next one and a
        // repeated call can give null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Signs in the way a user does: types phone and password into LoginActivity and taps login. */
    protected void login(String phone, String password) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((Button) login.findViewById(R.id.btn_login)).performClick();
        // Both conditions are required, because being logged in can hold before LoginActivity
        // closes.
        waitFor("login", () -> UserManager.getInstance().isLoggedIn() && login.isFinishing());
        // Runs the activity through pause, stop and destroy so it does not stay running into the
        // caller's next steps.
        c.pause().stop().destroy();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object get(Object target, String name) throws Exception {
        // Looks only at the runtime class's own fields, not its superclasses'.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null target works only for static fields; for an instance field, set throws
        // NullPointerException.
        f.set(null, value);
    }
}
