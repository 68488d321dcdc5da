/*
 * Drives the app's video screens through Robolectric and checks playback, navigation and
 * server-side state together. Each test builds a throwaway host Activity, calls the screen's
 * static start(), takes the launched Intent from started(host) and builds the real activity from
 * it. Playback goes through the GSYVideoManager singleton, so one test step can see what another
 * screen left playing. Server state is set and read back with StandIn.api, and StandIn.stop()
 * makes later requests fail. Time moves only through idle(), which runs the main looper's queued
 * work, so auto-play, seeks and control hiding happen inside these windows.
 */
package com.aldano.gamevideo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.db.dao.DaoFactory;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.ui.activity.VideoListActivity;
import com.aldano.gamevideo.ui.activity.VideoRelateActivity;
import com.aldano.gamevideo.ui.activity.WebLoadActivity;
import com.aldano.gamevideo.ui.popup.ReportPopup;
import com.aldano.gamevideo.ui.widget.video.ListVideoView;
import com.aldano.gamevideo.ui.widget.video.NoneVideoView;
import com.aldano.library.dialog.NormalDialog;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs J08-J13: watching videos (continuous play, detail page, web player, like, collect, report). */
public class VideoJobsTest extends AppTestCase {

    /**
     * Advances the paused main looper by ms of simulated time and runs every task that falls due
     * in that window; nothing waits in real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The manager is one shared instance, so this reads the position of whichever player it drives
     * at the moment: list row, related row or detail player.
     */
    private static long position() {
        return GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
    }

    /** Opens the 热门推荐 list the way the home page does and waits for its rows. */
    private ActivityController<VideoListActivity> openList() {
        // A plain Activity only supplies a context for start(); started(host) hands back the
        // Intent that start() fired, so the list gets the same extras the caller would pass.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoListActivity.start(host, 1, "热门推荐");
        ActivityController<VideoListActivity> c = Robolectric.buildActivity(VideoListActivity.class, started(host)).setup();
        RecyclerView rv = c.get().findViewById(R.id.rv_video);
        // findViewByPosition returns null until row 0 is laid out, and ll_praise is checked too so
        // later tests can click the like area without a null.
        waitFor("list rows", () -> row(rv, 0) != null && row(rv, 0).findViewById(R.id.ll_praise) != null);
        return c;
    }

    /**
     * Returns null for a position that is not currently laid out; callers dereference the result
     * at once, so they only ask for rows 0 and 1.
     */
    private static View row(RecyclerView rv, int position) {
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Works only on an ImageView whose drawable was set from a resource id; the Robolectric shadow
     * reports that id so it can be compared with R.drawable constants.
     */
    private static int res(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /**
     * An empty uid reads the shared counters (playNum, goodNum, commentNum); uid 10001 reads
     * per-user flags such as goodStatus and collectStatus.
     */
    private static JSONObject detail(String vid, String uid) throws Exception {
        return StandIn.api("http://gvapi.example/video/video_detail", "vid", vid, "uid", uid).getJSONObject("data");
    }

    /**
     * Converts the same detail JSON into a Video with Gson, so the screens receive a fully filled
     * object; fields the JSON lacks keep Java defaults.
     */
    private static Video video(String vid) throws Exception {
        return new Gson().fromJson(detail(vid, "").toString(), Video.class);
    }

    @Test
    public void j08ContinuousPlayFromListCover() {
        // A known non-zero level of 7 lets the test later prove that unmute brings back this level
        // and not 0 or the maximum.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ActivityController<VideoListActivity> list = openList();
        RecyclerView listRv = list.get().findViewById(R.id.rv_video);
        // After one second row 0 is the playing item (play position 0); five more seconds make the
        // position handed on at least 5000 ms.
        idle(1000);
        assertEquals(0, GSYVideoManager.instance().getPlayPosition());
        idle(5000);
        NoneVideoView listPlayer = row(listRv, 0).findViewById(R.id.video_view);
        // The cover click goes to the continuous-play page, while j09 clicks the row itself to
        // reach the detail page.
        listPlayer.getCoverImageView().performClick();
        Intent intent = started(list.get());
        assertEquals(VideoRelateActivity.class.getName(), intent.getComponent().getClassName());
        Video passed = (Video) intent.getSerializableExtra("video_object");
        assertTrue(passed.getPosition() >= 5000);
        // The list is paused as it would be under a new activity; it is resumed only after the
        // related page is fully torn down.
        list.pause();

        ActivityController<VideoRelateActivity> c = Robolectric.buildActivity(VideoRelateActivity.class, intent).setup();
        VideoRelateActivity relate = c.get();
        RecyclerView rv = relate.findViewById(R.id.rv_video);
        // The adapter starts with the passed video alone, so more than one item means the related
        // list has arrived.
        waitFor("related videos", () -> rv.getAdapter().getItemCount() > 1);
        idle(1000);
        assertEquals(0, GSYVideoManager.instance().getPlayPosition());
        waitFor("prepared", () -> GSYVideoManager.instance().getMediaPlayer().isPlaying());
        // Row 0 of the related page resumes from the position taken from the list instead of
        // starting at 0.
        assertTrue(position() >= passed.getPosition());
        assertEquals(14, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, relate.findViewById(R.id.ll_state).getVisibility());

        // volume: mute, the system reports the change, restore the level from before
        relate.findViewById(R.id.ib_volume).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Mimics the system reporting a volume change; the idle lets any content observer run
        // before the second click, and the level must still go back to 7.
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle(100);
        relate.findViewById(R.id.ib_volume).performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Back sends the position to the list, whose row goes on from there
        idle(2000);
        // Taken after two more seconds of play, so a later position proves the list was told where
        // the related page stopped.
        long at = position();
        relate.findViewById(R.id.ib_back).performClick();
        assertTrue(relate.isFinishing());
        // The full teardown releases the related page's hold on the shared player before the list
        // resumes.
        c.pause().stop().destroy();
        list.resume();
        idle(300);
        waitFor("list row playing", () -> GSYVideoManager.instance().getMediaPlayer().isPlaying());
        // The list row's own view must become the current player again and resume at or after the
        // position taken on the related page.
        assertEquals(listPlayer, GSYVideoManager.instance().currentPlayer());
        assertTrue(position() >= at);
    }

    @Test
    public void j08NextRowPlaysWhenOneEnds_failureAndMobileWarn() throws Exception {
        // vid 1001 is passed as a complete Video, unlike the vid-only banner case in j09 and j10.
        Video v = video("1001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoRelateActivity.start(host, v);
        Intent intent = started(host);
        assertEquals(VideoRelateActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoRelateActivity> c = Robolectric.buildActivity(VideoRelateActivity.class, intent).setup();
        RecyclerView rv = c.get().findViewById(R.id.rv_video);
        waitFor("related videos", () -> rv.getAdapter().getItemCount() > 1);
        idle(1000);
        assertEquals(0, GSYVideoManager.instance().getPlayPosition());
        // Idling the player's full duration ends row 0; the extra second lets the page move play
        // position to row 1.
        idle(GSYVideoPlayer.DURATION_MS);
        idle(1000);
        assertEquals(1, GSYVideoManager.instance().getPlayPosition());
        waitFor("row 1 playing", () -> GSYVideoManager.instance().getMediaPlayer().isPlaying());
        c.pause().stop().destroy();

        // on mobile data a warning; with the server gone the list says so
        mobile();
        StandIn.stop();
        VideoRelateActivity.start(host, v);
        VideoRelateActivity relate = Robolectric.buildActivity(VideoRelateActivity.class, started(host)).setup().get();
        assertEquals(app.getString(R.string.video_net_warn), toast());
        waitFor("load failure", () -> "加载失败".equals(text(relate, R.id.tv_state)));
        assertEquals(View.VISIBLE, relate.findViewById(R.id.ll_state).getVisibility());
    }

    /** Touches the player at x, y and lifts at x + dx: a tap when dx is 0, else a sideways drag (seek). */
    private static void touch(View player, float x, float y, float dx) {
        // Without an exact 1600x900 measure and layout the view is zero-sized and the touches
        // would miss it; all three events share downTime t.
        player.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        player.layout(0, 0, 1600, 900);
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With dx 0 the move stays put and the sequence reads as a tap; with dx 500 the finger
        // slides from x to x + 500, which the player handles as a seek.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Half a second lets the player's handling after ACTION_UP finish before the caller
        // asserts.
        idle(500);
    }

    @Test
    public void j08SeekInOneFullscreenLeavesTheNextOneAlone() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoRelateActivity.start(host, video("1001"));
        VideoRelateActivity relate = Robolectric.buildActivity(VideoRelateActivity.class, started(host)).setup().get();
        RecyclerView rv = relate.findViewById(R.id.rv_video);
        waitFor("related videos", () -> rv.getAdapter().getItemCount() > 1);
        idle(1000);
        waitFor("row 0 playing", () -> GSYVideoManager.instance().getMediaPlayer().isPlaying());
        ListVideoView player = row(rv, 0).findViewById(R.id.video_view);

        // seek in fullscreen: the next tap there only ends the seek; seek again, Back leaves fullscreen
        player.getFullscreenButton().performClick();
        // While fullscreen, getCurrentPlayer returns the fullscreen copy, so touches go to that
        // view and not to the list row.
        touch(player.getCurrentPlayer(), 400, 450, 500);
        idle(3000);
        touch(player.getCurrentPlayer(), 400, 450, 0);
        // The tap after the seek only ended it: the current player is still the fullscreen copy,
        // not the row view.
        assertTrue(player.getCurrentPlayer() != player);
        touch(player.getCurrentPlayer(), 400, 450, 500);
        // Back from fullscreen hands the current player back to the row view itself.
        relate.onBackPressed();
        assertEquals(player, player.getCurrentPlayer());

        // fullscreen again: once the controls hide, a tap leaves it
        player.getFullscreenButton().performClick();
        // Three seconds let the controls hide, after which a single tap leaves fullscreen instead
        // of bringing them back.
        idle(3000);
        touch(player.getCurrentPlayer(), 400, 450, 0);
        assertEquals(player, player.getCurrentPlayer());
    }

    @Test
    public void j09DetailPageFromListRow() throws Exception {
        login("13800000001", "abc123");
        // Liking vid 1014 and following user 10005 as uid 10001 before the page opens means the
        // detail page must show a filled heart and "已关注", while collect stays unset.
        StandIn.api("http://gvapi.example/video/good_video", "uid", "10001", "vid", "1014");
        StandIn.api("http://gvapi.example/user/focus_user", "uid", "10001", "buid", "10005");
        // Play count before this visit, to prove the detail page records exactly one play.
        int plays = detail("1014", "").getInt("playNum");
        ActivityController<VideoListActivity> list = openList();
        RecyclerView listRv = list.get().findViewById(R.id.rv_video);
        idle(4000);
        NoneVideoView listPlayer = row(listRv, 0).findViewById(R.id.video_view);
        // Tapping the row, not its cover, opens the detail page; the list has played about four
        // seconds, so the passed position is at least 3000.
        row(listRv, 0).performClick();
        Intent intent = started(list.get());
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        Video passed = (Video) intent.getSerializableExtra("video_object");
        assertEquals(1014, passed.getVid());
        assertTrue(passed.getPosition() >= 3000);
        list.pause();

        ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        VideoDetailActivity d = c.get();
        waitFor("playing", () -> GSYVideoManager.instance().getMediaPlayer().isPlaying());
        assertTrue(position() >= passed.getPosition());
        waitFor("author", () -> d.findViewById(R.id.tv_author) != null && "电竞解说老王".equals(text(d, R.id.tv_author)));
        assertEquals("人族速推战术详解", text(d, R.id.tv_title));
        // waitFor's condition cannot throw checked exceptions, so the JSON call's exception is
        // wrapped.
        waitFor("play counted", () -> {
            try {
                return detail("1014", "").getInt("playNum") == plays + 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        String count = text(d, R.id.tv_play_count);
        // The count label may have been drawn before or after the server counted this play, so
        // both plays and plays + 1 pass; e.g. 57 allows "57次播放" or "58次播放".
        assertTrue(count, count.equals(plays + "次播放") || count.equals((plays + 1) + "次播放"));
        assertEquals(String.valueOf(detail("1014", "").getInt("commentNum")), text(d, R.id.tv_comment_count));
        assertEquals(R.drawable.ic_praise_yes, res(d.findViewById(R.id.ib_praise)));
        assertEquals(R.drawable.ic_collect_no, res(d.findViewById(R.id.ib_collection)));
        assertEquals("已关注", text(d, R.id.btn_follow));
        RecyclerView related = d.findViewById(R.id.rv_recommend);
        // Exactly four recommendations must load, and their container must then be visible.
        waitFor("related", () -> related.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_recommend).getVisibility());

        // the info panel
        d.findViewById(R.id.ib_arrow).performClick();
        idle(500);
        assertEquals(View.VISIBLE, d.findViewById(R.id.fl_content).getVisibility());
        View panel = d.findViewById(R.id.fl_content).findViewById(R.id.tv_intro);
        assertEquals(detail("1014", "").getString("vdesc"), ((TextView) panel).getText().toString());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertEquals(View.GONE, d.findViewById(R.id.fl_content).getVisibility());

        // leaving: history row, position back to the list
        idle(2000);
        long at = position();
        // With the panel closed, Back finishes the page; the history row is written while leaving,
        // so it is read only after destroy.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isFinishing());
        c.pause().stop().destroy();
        List<Video> history = DaoFactory.getVideoDao().queryHistory();
        assertEquals(1014, history.get(0).getVid());
        // The saved history position must not be earlier than the position just before Back.
        assertTrue(history.get(0).getPosition() >= at);
        list.resume();
        idle(300);
        waitFor("list row playing", () -> GSYVideoManager.instance().getMediaPlayer().isPlaying());
        assertEquals(listPlayer, GSYVideoManager.instance().currentPlayer());
        assertTrue(position() >= at);
    }

    @Test
    public void j09VideoWithOnlyVidStartsOnDetail_mobileAsksFirst() throws Exception {
        // A Video holding only a vid, as a banner would pass, makes the page fetch the rest
        // itself; once native play starts the temporary play button stays hidden.
        Video banner = new Video();
        banner.setVid(1008);
        ActivityController<VideoDetailActivity> c = openDetail(banner);
        waitFor("playing", () -> GSYVideoManager.instance().getMediaPlayer().isPlaying());
        assertEquals(View.GONE, c.get().findViewById(R.id.ib_temp_play).getVisibility());
        c.pause().stop().destroy();

        // On mobile data with a saved position of 4000, the page must ask first and must not play
        // before the answer.
        mobile();
        Video v = video("1008");
        v.setPosition(4000);
        VideoDetailActivity d = openDetail(v).get();
        // get() throws if no NormalDialog was shown, which fails the test at this point.
        Dialog ask = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof NormalDialog).findFirst().get();
        assertTrue(ask.isShowing());
        assertEquals(app.getString(R.string.video_mobile_dialog_text), ((TextView) ask.findViewById(R.id.lib_tv_dialog_des)).getText().toString());
        idle(1000);
        assertFalse(GSYVideoManager.instance().getMediaPlayer().isPlaying());
        // The first dialog button agrees to play; playback starts and resumes at or after the 4000
        // ms given in the Video.
        ask.findViewById(R.id.lib_btn_dialog_1).performClick();
        idle(100);
        assertTrue(GSYVideoManager.instance().getMediaPlayer().isPlaying());
        assertTrue(position() >= 4000);

        // opened with no video at all, the page still closes cleanly
        Robolectric.buildActivity(VideoDetailActivity.class).setup().pause().stop().destroy();
    }

    @Test
    public void j10WebPlayerFromTempPlay() throws Exception {
        // a banner video starts once its detail is in; the screen is then restored while offline,
        // so no native URL starts and the temporary play button stays
        Video banner = new Video();
        banner.setVid(1008);
        ActivityController<VideoDetailActivity> c = openDetail(banner);
        waitFor("playing", () -> GSYVideoManager.instance().getMediaPlayer().isPlaying());
        StandIn.stop();
        // Recreating with requests failing means the detail cannot reload, so no native URL is
        // set.
        c.recreate();
        VideoDetailActivity d = c.get();
        idle(1000);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ib_temp_play).getVisibility());
        d.findViewById(R.id.ib_temp_play).performClick();
        Intent intent = started(d);
        assertEquals(WebLoadActivity.class.getName(), intent.getComponent().getClassName());
        WebLoadActivity web = Robolectric.buildActivity(WebLoadActivity.class, intent).setup().get();
        // The web player loads a media URL built from vid 1008 and forces landscape.
        assertEquals("http://gvapi.example/media/1008.mp4", shadowOf((WebView) web.findViewById(R.id.video_webview)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
    }

    @Test
    public void j11LikeAndUnlike() throws Exception {
        login("13800000001", "abc123");
        // Each tap changes goodStatus for uid 10001 on the server as well as the icon.
        VideoDetailActivity d = openDetail(video("1014")).get();
        d.findViewById(R.id.ib_praise).performClick();
        waitFor("liked", () -> res(d.findViewById(R.id.ib_praise)) == R.drawable.ic_praise_yes);
        assertEquals(1, detail("1014", "10001").getInt("goodStatus"));
        // The 600 ms pause between taps keeps the second tap from being treated as a quick repeat
        // of the first.
        idle(600);
        d.findViewById(R.id.ib_praise).performClick();
        waitFor("unliked", () -> res(d.findViewById(R.id.ib_praise)) == R.drawable.ic_praise_no);
        assertEquals(0, detail("1014", "10001").getInt("goodStatus"));

        // a list row: heart and count
        RecyclerView rv = openList().get().findViewById(R.id.rv_video);
        int likes = detail("1014", "").getInt("goodNum");
        assertEquals(String.valueOf(likes), ((TextView) row(rv, 0).findViewById(R.id.tv_praise_count)).getText().toString());
        idle(600);
        // A like on a list row must raise both the row's label and the server count by exactly
        // one.
        row(rv, 0).findViewById(R.id.ll_praise).performClick();
        waitFor("row liked", () -> res(row(rv, 0).findViewById(R.id.iv_praise)) == R.drawable.ic_praise_yes);
        assertEquals(String.valueOf(likes + 1), ((TextView) row(rv, 0).findViewById(R.id.tv_praise_count)).getText().toString());
        assertEquals(likes + 1, detail("1014", "").getInt("goodNum"));

        // a row of the continuous-play list
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The continuous-play page opened for vid 1012 shows that video in row 0, so its like
        // changes goodNum for 1012.
        VideoRelateActivity.start(host, video("1012"));
        RecyclerView relateRv = Robolectric.buildActivity(VideoRelateActivity.class, started(host)).setup().get().findViewById(R.id.rv_video);
        int likes2 = detail("1012", "").getInt("goodNum");
        idle(600);
        row(relateRv, 0).findViewById(R.id.ll_praise).performClick();
        waitFor("relate row liked", () -> res(row(relateRv, 0).findViewById(R.id.iv_praise)) == R.drawable.ic_praise_yes);
        assertEquals(String.valueOf(likes2 + 1), ((TextView) row(relateRv, 0).findViewById(R.id.tv_praise_count)).getText().toString());
        assertEquals(likes2 + 1, detail("1012", "").getInt("goodNum"));
    }

    @Test
    public void j12CollectAndUncollect() throws Exception {
        login("13800000001", "abc123");
        VideoDetailActivity d = openDetail(video("1014")).get();
        d.findViewById(R.id.ib_collection).performClick();
        // The success toast arrives with the server reply; icon and collectStatus are checked
        // after it, then the second tap cancels.
        waitFor("collected", () -> app.getString(R.string.video_collect_success).equals(toast()));
        assertEquals(R.drawable.ic_collect_yes, res(d.findViewById(R.id.ib_collection)));
        assertEquals(1, detail("1014", "10001").getInt("collectStatus"));
        idle(600);
        d.findViewById(R.id.ib_collection).performClick();
        waitFor("uncollected", () -> app.getString(R.string.video_collect_cancel).equals(toast()));
        assertEquals(R.drawable.ic_collect_no, res(d.findViewById(R.id.ib_collection)));
        assertEquals(0, detail("1014", "10001").getInt("collectStatus"));
    }

    @Test
    public void j13ReportFromShareBoard() throws Exception {
        login("13800000001", "abc123");
        VideoDetailActivity d = openDetail(video("1014")).get();
        d.findViewById(R.id.ib_share).performClick();
        // The share board is the latest PopupWindow; choosing report must dismiss it and show a
        // ReportPopup in its place.
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        assertTrue(board.isShowing());
        board.getContentView().findViewById(R.id.rl_report).performClick();
        idle(100);
        assertFalse(board.isShowing());
        PopupWindow report = shadowOf(app).getLatestPopupWindow();
        assertTrue(report instanceof ReportPopup && report.isShowing());
        ListView reasons = report.getContentView().findViewById(R.id.lv_report);
        // Six report reasons are expected in the list.
        assertEquals(6, reasons.getCount());
        // The click goes to a row view freshly built by the adapter, so the report must come from
        // a listener the adapter attaches; choosing a reason closes the popup before the success
        // toast.
        reasons.getAdapter().getView(0, null, reasons).performClick();
        assertFalse(report.isShowing());
        waitFor("reported", () -> app.getString(R.string.report_success).equals(toast()));
    }

    @Test
    public void loggedOutLikeCollectAndReportOpenLogin() throws Exception {
        // With no login, like, collect and report on the detail page, and like on a list row, must
        // each start LoginActivity and not send a request.
        VideoDetailActivity d = openDetail(video("1014")).get();
        d.findViewById(R.id.ib_praise).performClick();
        assertEquals(LoginActivity.class.getName(), started(d).getComponent().getClassName());
        idle(600);
        d.findViewById(R.id.ib_collection).performClick();
        assertEquals(LoginActivity.class.getName(), started(d).getComponent().getClassName());
        d.findViewById(R.id.ib_share).performClick();
        // The board is fetched again because the collect tap replaced what started(d) returns.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_report).performClick();
        assertEquals(LoginActivity.class.getName(), started(d).getComponent().getClassName());
        ActivityController<VideoListActivity> list = openList();
        idle(600);
        row((RecyclerView) list.get().findViewById(R.id.rv_video), 0).findViewById(R.id.ll_praise).performClick();
        assertEquals(LoginActivity.class.getName(), started(list.get()).getComponent().getClassName());
    }

    @Test
    public void staleLikeOrCollectToastsAndKeepsState_doubleTapSendsOnce() throws Exception {
        login("13800000001", "abc123");
        VideoDetailActivity d = openDetail(video("1014")).get();
        RecyclerView rv = openList().get().findViewById(R.id.rv_video);
        // liked and collected elsewhere meanwhile: the server refuses, the screens keep their state
        StandIn.api("http://gvapi.example/video/collect_video", "uid", "10001", "vid", "1014");
        StandIn.api("http://gvapi.example/video/good_video", "uid", "10001", "vid", "1014");
        d.findViewById(R.id.ib_collection).performClick();
        waitFor("collect refused", () -> "已经收藏过了".equals(toast()));
        // After the refusal toast the collect icon must not change.
        assertEquals(R.drawable.ic_collect_no, res(d.findViewById(R.id.ib_collection)));
        String count = ((TextView) row(rv, 0).findViewById(R.id.tv_praise_count)).getText().toString();
        idle(600);
        row(rv, 0).findViewById(R.id.ll_praise).performClick();
        waitFor("like refused", () -> "已经赞过了".equals(toast()));
        assertEquals(R.drawable.ic_praise_no, res(row(rv, 0).findViewById(R.id.iv_praise)));
        // The row's like count must stay the text read before the refused tap.
        assertEquals(count, ((TextView) row(rv, 0).findViewById(R.id.tv_praise_count)).getText().toString());

        // a quick second tap is dropped: one like, no refusal
        int toasts = ShadowToast.shownToastCount();
        int likes = detail("1012", "").getInt("goodNum");
        idle(600);
        // Two taps with no idle between them: only the first may send, so goodNum for 1012 rises
        // by one and no toast appears.
        row(rv, 1).findViewById(R.id.ll_praise).performClick();
        row(rv, 1).findViewById(R.id.ll_praise).performClick();
        waitFor("row liked", () -> res(row(rv, 1).findViewById(R.id.iv_praise)) == R.drawable.ic_praise_yes);
        idle(1000);
        assertEquals(likes + 1, detail("1012", "").getInt("goodNum"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private void mobile() {
        // The active network becomes a connected mobile network through the shadow; this holds for
        // the rest of the test, including StandIn.stop() cases.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the detail page as VideoDetailActivity.start does and waits for its header (author) to load. */
    private ActivityController<VideoDetailActivity> openDetail(Video v) {
        // The page counts as ready when tv_author holds non-empty text, so the callers' clicks
        // land on a filled header.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDetailActivity.start(host, v);
        ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, started(host)).setup();
        waitFor("detail header", () -> !text(c.get(), R.id.tv_author).isEmpty());
        return c;
    }
}
