/*
 * Drives the app screen by screen under Robolectric. launch prepares network, permissions and
 * server, then loops: run idles each activity until it starts an Intent, finishes or stops
 * changing; show records it; open turns the next Intent into a running activity. The loop ends
 * when open finds no activity in the app or run returns null, and the server is stopped in finally
 * whatever happens.
 */
package com.aldano.gamevideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Starts the app as a device would, with Robolectric as the host (not a test; surefire's default
 * includes skip it): the server stand-in behind the proxy setting, Wi-Fi, the app installed with
 * the permissions its manifest asks for, and the manifest's launcher activity through the
 * manifest's Application. Then the app runs its own course on the main looper and the clock, and
 * each Intent it starts is followed. For each screen it prints the class and visible texts and
 * writes target/screens/N-Class.png.
 * mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = {AppLauncher.RealTabHost.class, AppLauncher.RealTabSpec.class})
public class AppLauncher {

    // Holds the VideoViews whose completion was already fired. It is kept across rounds and
    // screens, so each view is completed once.
    private static final Set<View> played = new HashSet<>();

    /** Robolectric's ShadowTabHost puts tab indicators beside the TabWidget; the real TabHost runs instead. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // An empty shadow for TabSpec, registered in @Config next to RealTabHost, so Robolectric's own
    // TabSpec shadow is replaced and the framework's code runs.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void launch() throws Exception {
        StandIn.restart();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<? extends Activity> screen = open(intent);
            for (int n = 1; screen != null; n++) {
                intent = run(screen.get());
                show(n, screen.get());
                // The steps go pause, then start the next activity, then stop the old one, which
                // is the order Android uses, so the next screen is resumed before this one stops.
                // A screen that is not finishing stays created, as on a back stack.
                screen.pause();
                ActivityController<? extends Activity> next = intent == null ? null : open(intent);
                screen.stop();
                if (screen.get().isFinishing()) {
                    screen.destroy();
                }
                screen = next;
            }
        } finally {
            StandIn.stop();
        }
    }

    /** Starts the activity the Intent resolves to, as Android would (null when it leaves the app). */
    static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        ComponentName c = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        // No activity in the package answers the Intent; returning null ends launch's loop.
        if (c == null) {
            System.out.println("leaves the app: " + intent);
            return null;
        }
        // setup() runs create, start, postCreate and resume, then makes the window visible.
        // Class.forName fails if the component class is not on the classpath.
        return Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /**
     * Idles the main looper and the clock until the screen starts another (that Intent) or finishes
     * or settles (null): nothing on the network and no text or picture changed for 2 s of clock.
     * Robolectric plays no media: a VideoView the app started ends at once (the guide video is a
     * placeholder).
     */
    static Intent run(Activity a) throws Exception {
        String last = "";
        // Each round advances the clock by 100 ms. quiet counts consecutive unchanged rounds, so
        // 20 means 2 s still. The cap of 600 rounds limits a screen to 60 s of clock, after which
        // null is returned as if the screen had settled.
        for (int quiet = 0, round = 0; quiet < 20 && round < 600; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null || a.isFinishing()) {
                return next;
            }
            StringBuilder now = new StringBuilder();
            for (View v : shown(a.getWindow().getDecorView(), new ArrayList<>())) {
                // played.add comes last, so a view is marked only when it has started and has a
                // listener; a view not yet started gets its turn in a later round.
                if (v instanceof VideoView && shadowOf((VideoView) v).getCurrentVideoState() == ShadowVideoView.START
                        && shadowOf((VideoView) v).getOnCompletionListener() != null && played.add(v)) {
                    shadowOf((VideoView) v).getOnCompletionListener().onCompletion(null);
                }
                // Each view adds one snapshot line: its text for a TextView, and the identity hash
                // of its drawable for an ImageView. Swapping a drawable therefore counts as a
                // change even when no text moves.
                now.append(v instanceof TextView ? ((TextView) v).getText() : "").append(v instanceof ImageView
                        ? System.identityHashCode(((ImageView) v).getDrawable()) : "").append('\n');
            }
            // Quiet also needs no call running in OkGo's OkHttp dispatcher. Any change or running
            // call resets the count to 0.
            quiet = now.toString().equals(last)
                    && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0 ? quiet + 1 : 0;
            last = now.toString();
            // This is real time for threads that fill in replies; the looper's clock does not move
            // while sleeping.
            Thread.sleep(50);
        }
        return null;
    }

    /** The views on the screen, parents first. */
    static List<View> shown(View v, List<View> out) {
        // A view is kept only if it is shown, not fully transparent and partly on screen. A
        // rejected view's children are skipped too, and the order is depth-first.
        if (v.isShown() && v.getAlpha() > 0 && v.getGlobalVisibleRect(new Rect())) {
            out.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Prints the screen's class and texts and writes its picture to target/screens/. */
    static void show(int n, Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        File png = new File("target/screens", n + "-" + a.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        // The bitmap is sized to the laid-out decor view, so a zero width or height makes
        // createBitmap throw. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(a.getClass().getName() + " -> " + png);
        for (View v : shown(root, new ArrayList<>())) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("  " + ((TextView) v).getText());
            }
        }
    }
}
