/*
 * Exercises the share board: a tap on a share button opens a PopupWindow, a tap on a platform in
 * it leads, through UMShareAPI, to an activity started for result with ACTION_SHARE, and the
 * result code that comes back decides the toast. The tests read that Intent's extras to see what
 * each platform received, then send a result back with answer. find and laidOut locate a visible
 * share button in list rows, board reads the popup the application showed last, and video asks the
 * StandIn server for a video's detail to know the expected title and description.
 */
package com.aldano.gamevideo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.ui.activity.VideoListActivity;
import com.aldano.gamevideo.umeng.CustomShareBoard;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** J42: share a video from a list row and from the detail page through the UMeng share stand-in. */
public class ShareJobsTest extends AppTestCase {

    /**
     * Depth-first search that returns the first view with the id whose isShown is true, so copies
     * of the id in hidden rows or hidden parents are passed over; null when none is visible.
     */
    private static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View laidOut(Activity a, int id) {
        // The same fixed 1080×1920 layout as SearchJobsTest.layout, so list rows are bound before
        // the search; polling this inside waitFor returns null until a visible button exists.
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return find(decor, id);
    }

    private PopupWindow board() {
        // The latest PopupWindow shown anywhere in the application; each test opens a new board
        // before reading it, so this is the current one.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Taps a platform on the open board; returns what reached the platform's share screen. */
    private Intent shareTo(Activity a, int platform) {
        // After the click, posted work runs so the share request is issued; the oldest Intent
        // started for result is then taken and must be the share request.
        board().getContentView().findViewById(platform).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UMShareAPI.ACTION_SHARE, sent.intent.getAction());
        assertEquals(UMShareAPI.REQUEST_SHARE, sent.requestCode);
        return sent.intent;
    }

    /** The platform's share screen answers; returns the toast shown. */
    private String answer(Activity a, Intent sent, int resultCode) {
        // Delivers the result to the activity as the answer to the sent Intent, then runs posted
        // work so the resulting toast is shown.
        shadowOf(a).receiveResult(sent, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        return toast();
    }

    private static JSONObject video(int vid) throws Exception {
        return StandIn.api("http://gvapi.example/video/video_detail", "vid", String.valueOf(vid), "uid", "")
                .getJSONObject("data");
    }

    @Test
    public void j42ShareFromAListRow() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoListActivity.start(host, 1, "热门推荐");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, started(host)).setup().get();
        // The rows come back from the server asynchronously, so this waits until a share button is
        // visible.
        waitFor("rows", () -> laidOut(list, R.id.ll_share) != null);
        laidOut(list, R.id.ll_share).performClick();
        assertTrue(board().isShowing());
        // A board opened from a list hides the report and more sections.
        assertEquals(View.GONE, board().getContentView().findViewById(R.id.rl_report).getVisibility());
        assertEquals(View.GONE, board().getContentView().findViewById(R.id.ll_more).getVisibility());

        Intent sent = shareTo(list, R.id.rl_qq);
        // The first row is the first video of column 1's first page of 20, asked of the server
        // directly.
        JSONObject v = StandIn.api("http://gvapi.example/home/channel_video", "uid", "", "columnId", "1", "start", "0",
                "rows", "20").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("QQ", sent.getStringExtra("platform"));
        assertEquals(v.getString("title"), sent.getStringExtra("title"));
        assertEquals(v.getString("vdesc"), sent.getStringExtra("description"));
        // The share URL is built from the video's vid.
        assertEquals("http://gvapi.example/share/" + v.getInt("vid") + ".html", sent.getStringExtra("url"));
        // The picture arrives either as the harPic address or as a bitmap extra.
        assertTrue(v.getString("harPic").equals(sent.getStringExtra("image")) || sent.getParcelableExtra("bitmap") != null);
        // RESULT_OK gives the success toast, and the board is closed.
        assertEquals(app.getString(R.string.share_success), answer(list, sent, Activity.RESULT_OK));
        assertFalse(board().isShowing());
    }

    @Test
    public void linkBitmapAndVideoSharesKeepWhatTheCallerGave() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A link shared to rl_wechat keeps the caller's image address and URL unchanged.
        new CustomShareBoard(a, CustomShareBoard.ShareFrom.LIST).shareLink("标题", "简介", "http://image.example/p.png",
                "http://gvapi.example/share/1.html");
        Intent sent = shareTo(a, R.id.rl_wechat);
        assertEquals("http://image.example/p.png", sent.getStringExtra("image"));
        assertEquals("http://gvapi.example/share/1.html", sent.getStringExtra("url"));
        new CustomShareBoard(a, CustomShareBoard.ShareFrom.LIST).shareLink("标题", "简介", "http://image.example/p.png",
                "http://gvapi.example/share/1.html");
        // rl_sina gets the image address in the url extra and the description as its text.
        sent = shareTo(a, R.id.rl_sina);
        assertEquals("http://image.example/p.png", sent.getStringExtra("url"));
        assertEquals("简介", sent.getStringExtra("text"));

        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new CustomShareBoard(a, CustomShareBoard.ShareFrom.LIST).shareLinkWithBitmap("标题", "简介", null, picture,
                "http://gvapi.example/share/1.html");
        // assertSame requires the very Bitmap object the caller passed, not an equal copy.
        assertSame(picture, shareTo(a, R.id.rl_qq).getParcelableExtra("bitmap"));

        new CustomShareBoard(a, CustomShareBoard.ShareFrom.LIST).shareVideo("标题", "简介", "http://video.example/1.mp4");
        // A video share puts the video's own address in the url extra.
        assertEquals("http://video.example/1.mp4", shareTo(a, R.id.rl_wechat).getStringExtra("url"));
    }

    @Test
    public void j42ShareFromTheDetailPageAnswersFailAndCancel() throws Exception {
        JSONObject v = video(1002);
        String title = v.getString("title");
        // Only the vid is set; the detail screen loads the rest from the server, which the wait on
        // the title confirms.
        Video video = new Video();
        video.setVid(1002);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDetailActivity.start(host, video);
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, started(host)).setup().get();
        waitFor("video detail", () -> title.equals(text(detail, R.id.tv_title)));

        // WeChat is not installed: the toast shows and the share still goes on; the user backs out
        detail.findViewById(R.id.ib_share).performClick();
        // A board opened from the detail page shows the report and more sections that the list
        // board hides.
        assertEquals(View.VISIBLE, board().getContentView().findViewById(R.id.rl_report).getVisibility());
        assertEquals(View.VISIBLE, board().getContentView().findViewById(R.id.ll_more).getVisibility());
        Intent sent = shareTo(detail, R.id.rl_wechat);
        // The toast about the missing app is shown, yet the share Intent is still sent.
        assertEquals(app.getString(R.string.uninstallWx), toast());
        assertEquals("WEIXIN", sent.getStringExtra("platform"));
        assertEquals(v.getString("title"), sent.getStringExtra("title"));
        assertEquals("http://gvapi.example/share/1002.html", sent.getStringExtra("url"));
        // RESULT_CANCELED gives the cancel toast and closes the board.
        assertEquals(app.getString(R.string.share_cancel), answer(detail, sent, Activity.RESULT_CANCELED));
        assertFalse(board().isShowing());

        // Weibo gets the picture with the title, prefix and address as its text; the platform fails
        detail.findViewById(R.id.ib_share).performClick();
        sent = shareTo(detail, R.id.rl_sina);
        assertEquals("SINA", sent.getStringExtra("platform"));
        // The text is the title, "@", the share_prefix_sina string and the share URL joined with
        // nothing between them.
        String text = v.getString("title") + "@" + app.getString(R.string.share_prefix_sina)
                + "http://gvapi.example/share/1002.html";
        assertEquals(text, sent.getStringExtra("text"));
        // RESULT_FIRST_USER, neither OK nor CANCELED, gives the failure toast.
        assertEquals(app.getString(R.string.share_failed), answer(detail, sent, Activity.RESULT_FIRST_USER));

        // cancel closes the board without sharing
        detail.findViewById(R.id.ib_share).performClick();
        // The cancel button closes the board without choosing a platform.
        board().getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(board().isShowing());
        // Drains every Intent started for result since then; none may be a share request.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(detail).getNextStartedActivityForResult()) != null; ) {
            assertFalse(UMShareAPI.ACTION_SHARE.equals(next.intent.getAction()));
        }
    }
}
