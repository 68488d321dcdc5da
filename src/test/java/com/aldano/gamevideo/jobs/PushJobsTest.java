/*
 * Checks how the app answers the broadcast the push service sends when a notification is tapped.
 * tap() sends it with a JSON custom_content and returns the next activity the app started, or null
 * if none. A type 10 message carrying a vid must open VideoDetailActivity with that video, and its
 * loaded title must match the API's. Any other type, a missing type or unparsable content starts
 * nothing.
 */
package com.aldano.gamevideo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.baidu.android.pushservice.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J41: a tapped push notification opens a video's detail page. */
public class PushJobsTest extends AppTestCase {

    /** Sends what the push service sends when the user taps a notification; returns the screen started. */
    private Intent tap(String customContent) {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK)
                .putExtra("title", "游戏视频").putExtra("description", "新视频").putExtra("custom_content", customContent));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric returns null here when the broadcast started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void j41PushOpensTheVideo() throws Exception {
        Intent intent = tap("{\"type\":10,\"vid\":1003}");
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1003, ((Video) intent.getSerializableExtra("video_object")).getVid());
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        waitFor("video detail", () -> title.getText().length() > 0);
        // The shown title must match the one the video_detail API returns for vid 1003 with an
        // empty uid.
        assertEquals(StandIn.api("http://gvapi.example/video/video_detail", "vid", "1003", "uid", "")
                .getJSONObject("data").getString("title"), title.getText().toString());
    }

    @Test
    public void j41OtherPushesAreIgnored() {
        assertNull(tap("{\"type\":11,\"vid\":1003}"));
        assertNull(tap("{\"vid\":1003}"));
        assertNull(tap("not json"));
    }
}
