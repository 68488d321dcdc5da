/*
 * Opens each screen with Robolectric from the Intent its caller would build and runs it through
 * setup. A screen passes if it is not finishing and has put at least one view under the content
 * frame. It is then torn down before the next screen opens. WXEntryActivity only has to be created
 * without throwing.
 */
package com.aldano.gamevideo.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.server.entry.ImageInfo;
import com.aldano.gamevideo.ui.activity.PicPreviewActivity;
import com.aldano.gamevideo.ui.widget.imagepick.ui.ImageGridActivity;
import com.aldano.gamevideo.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the screens that no job test opens, with the Intent their caller builds. */
public class ScreensTest extends AppTestCase {

    @Test
    public void screensNoJobOpensShow() throws Exception {
        assertShows(open(new Intent(app, ImageGridActivity.class)));
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(new ImageInfo());
        // An ArrayList goes through putExtra(String, Serializable); the list holds one empty
        // ImageInfo, and CURRENT_ITEM 0 points at it.
        assertShows(open(new Intent(app, PicPreviewActivity.class).putExtra("IMAGE_INFO", images).putExtra("CURRENT_ITEM", 0)));
        // WeChat's callback screen has nothing to show; it only has to be made without throwing
        open(new Intent(app, WXEntryActivity.class));
    }

    private static void assertShows(ActivityController<? extends Activity> c) {
        assertFalse(c.get().isFinishing());
        assertTrue(((ViewGroup) c.get().findViewById(android.R.id.content)).getChildCount() > 0);
        // Taking the activity down to destroy keeps it from staying alive while the next screen
        // opens.
        c.pause().stop().destroy();
    }

    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // The class is recovered from the Intent's component, so one helper serves every screen;
        // asSubclass throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        waitFor(cls.getSimpleName(), () -> true);
        return c;
    }
}
