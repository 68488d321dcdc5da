package com.aldano.gamevideo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.GeneralWebActivity;
import com.aldano.gamevideo.ui.activity.MainActivity;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.ui.activity.VideoListActivity;
import com.aldano.gamevideo.ui.view.VideoAreaView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J04 home feed, J05 banner tap, J06 zones tab, J07 one zone's list. */
public class HomeJobsTest extends AppTestCase {

    // ---- J04 ----

    @Test
    public void homeFeedPagesRefreshesAndPlaysTheVisibleRow() throws Exception {
        // setup() runs create through resume, so the first page request is already under way when
        // the waiting starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.rv_video);
        // Adapter position 0 is the header, so row 1 is the first video; its title showing means
        // the first page has been bound.
        waitFor("feed", () -> rowTitle(feed, 1) != null);
        assertEquals("人族速推战术详解", rowTitle(feed, 1)); // newest first
        // Page two later brings the count to 16, which is four more video rows between the same
        // header and footer.
        assertEquals(12, feed.getAdapter().getItemCount()); // header + 10 + footer
        RecyclerView games = main.findViewById(R.id.rv_game);
        // Four game cells are followed by a trailing cell, which is why position 4 carries the
        // game_more string.
        assertEquals(5, games.getAdapter().getItemCount()); // games 1-4 + "more"
        assertEquals(app.getString(R.string.game_more), text(games, 4, R.id.tv_game));
        assertEquals("星际远征", text(games, 0, R.id.tv_game));

        // the first row's player shows whole once the list moves: it plays
        scroll(feed, 260);
        // Play position 0 names the first video row, even though that row sits under the header at
        // adapter position 1; the manager is a singleton, so this reflects whichever list started
        // playback last.
        assertEquals(0, GSYVideoManager.instance().getPlayPosition());
        // Checking isPlaying as well shows playback actually started, not only that a row was
        // chosen.
        assertTrue(GSYVideoManager.instance().getMediaPlayer().isPlaying());
        // scrolled on until no more than 2/3 of it shows at the top: the next row plays
        scroll(feed, 360);
        // The second scroll moves 620 px in total from the top, handing playback to the next video
        // row, play position 1.
        assertEquals(1, GSYVideoManager.instance().getPlayPosition());

        // the end of the list loads the next page; one that failed is asked for at the next end
        StandIn.stop();
        // Position 11 is the footer of the 12-item list; bringing it into view sets off the
        // next-page request.
        feed.scrollToPosition(11);
        waitFor("load more error", () -> "网络连接失败，请检查网络".equals(toast()));
        StandIn.restart();
        // Moving away to position 5 and idling before returning to 11 makes a fresh arrival at the
        // end, which asks again for the page that failed.
        feed.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        feed.scrollToPosition(11);
        // 16 = 12 + 4 rows from page two.
        waitFor("page 2", () -> feed.getAdapter().getItemCount() == 16);

        // pull to refresh: the first page again, as the server now has it
        StandIn.api("http://gvapi.example/video/good_video", "uid", "10002", "vid", "1014");
        // Returning to the top and idling first puts the list where a downward drag acts as
        // pull-to-refresh rather than as a scroll.
        feed.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(main.findViewById(R.id.refresh_layout));
        // A refresh replaces both pages with page one only, so the count drops from 16 back to 12
        // and row 1 is rebound with the new count.
        waitFor("refresh", () -> feed.getAdapter().getItemCount() == 12 && "1".equals(text(feed, 1, R.id.tv_praise_count)));
    }

    @Test
    public void firstLoadShowsStoredCopyThenNetworkAndReloadsOnLogin() throws Exception {
        // The controller is kept so the first activity can be paused, stopped and destroyed before
        // the second one is built.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView feed0 = c.get().findViewById(R.id.rv_video);
        // This first successful load is what leaves a stored copy for the next start to show.
        waitFor("feed", () -> rowTitle(feed0, 1) != null);
        c.pause().stop().destroy();
        // With the server's banners emptied, any banner the second activity shows can only come
        // from the stored copy.
        seed(d -> d.put("banners", new JSONArray())); // the stored banners are gone from the server
        StandIn.api("http://gvapi.example/video/good_video", "uid", "10002", "vid", "1014");

        MainActivity main = StartJobsTest.whileStandInWaits(() -> Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView feed = main.findViewById(R.id.rv_video);
        // 0 is the stored count; the server now has 1, which appears only once the network answer
        // replaces the stored rows.
        assertEquals("0", text(feed, 1, R.id.tv_praise_count)); // the stored copy, before the server answers
        waitFor("network copy", () -> "1".equals(text(feed, 1, R.id.tv_praise_count)));
        // Four seconds of looper time let the carousel advance by itself to the second stored
        // page, even though the server now returns no banners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the carousel turns
        currentPage(waitForBanner(main)).performClick(); // the kept second page opens its own target
        Intent web = started(main);
        assertEquals(GeneralWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://gvapi.example/share/1001.html", web.getStringExtra("web_url"));

        // after a login the feed is the user's: games 2 and 3 subscribed, + "more"
        RecyclerView games = main.findViewById(R.id.rv_game);
        // Before login the strip holds four games plus the trailing cell.
        assertEquals(5, games.getAdapter().getItemCount());
        // Switching to tab 1 and back makes the home view again, so the login has to reach the
        // newly made view, not the one created at start.
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost); // the home view is made again
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The login happens only after the tab switch, so the rebuilt home is the one that must
        // reload for the user.
        login("13800000001", "abc123");
        // 3 = the user's two subscribed games + the trailing cell.
        waitFor("user's games", () -> games.getAdapter().getItemCount() == 3);
        assertEquals("幻境传说", text(games, 0, R.id.tv_game));
    }

    @Test
    public void mobileNetworkWarnsOnHomeAndZoneList() {
        // The mobile network is set before any activity is built, since the warning is raised as
        // each screen starts.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.video_net_warn), toast());
        // Clearing toasts makes the second check prove that the list screen warned by itself
        // rather than leaving the home screen's toast as the latest.
        org.robolectric.shadows.ShadowToast.reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only leaves an intent on the host; started(host) hands it to the activity built
        // next.
        VideoListActivity.start(host, 1, "热门推荐");
        Robolectric.buildActivity(VideoListActivity.class, started(host)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.video_net_warn), toast());
    }

    @Test
    public void homeShowsTheErrorAndRetries() throws Exception {
        StandIn.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("error", () -> toast() != null);
        assertEquals("网络连接失败，请检查网络", toast());
        StandIn.restart();
        // findButton returns the first shown Button in a depth-first walk of the content area,
        // here the error view's retry button.
        View retry = findButton(main.findViewById(R.id.rl_content));
        retry.performClick();
        RecyclerView feed = main.findViewById(R.id.rv_video);
        waitFor("feed", () -> rowTitle(feed, 1) != null);
    }

    @Test
    public void listsWithoutRowsScrollAndRefresh() throws Exception {
        // With no videos the feed holds nothing but its header, so no row can take playback.
        seed(d -> d.put("videos", new JSONArray()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView games = main.findViewById(R.id.rv_game);
        // The games still arrive, so waiting on five game cells shows the home data loaded
        // although the feed is empty.
        waitFor("games", () -> games.getAdapter().getItemCount() == 5);
        scroll((RecyclerView) main.findViewById(R.id.rv_video), 200); // only the header: nothing plays
        // -1 is the play position when no row plays.
        assertEquals(-1, GSYVideoManager.instance().getPlayPosition());

        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The zones tab's list has the same id; after the switch the lookup finds that list.
        RecyclerView zones = main.findViewById(R.id.rv_video);
        waitFor("zones", () -> zones.getAdapter().getItemCount() == 3 && row(zones, 0) != null);
        // Seeding after the tab is open changes only the server; the pull below then fetches the
        // empty zone list.
        seed(d -> d.put("areas", new JSONArray()));
        pull(main.findViewById(R.id.refresh_layout)); // the zones are gone
        // Both counts must reach 0, so no row view from the old three zones is left on screen.
        waitFor("no zones", () -> zones.getAdapter().getItemCount() == 0 && zones.getChildCount() == 0);
    }

    // ---- J05 ----

    @Test
    public void bannerOpensVideoOrPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns once the pager has an adapter and a page lies exactly at its scroll offset.
        ViewPager pager = waitForBanner(main);
        currentPage(pager).performClick();
        Intent detail = started(main);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first banner's target is video 1008, which the detail screen receives inside a
        // Video.
        assertEquals(1008, ((Video) detail.getSerializableExtra("video_object")).getVid());

        // Without smooth scrolling the page moves at once; the idle lays it out so currentPage can
        // find it.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        currentPage(pager).performClick();
        Intent web = started(main);
        assertEquals(GeneralWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://gvapi.example/share/1001.html", web.getStringExtra("web_url"));
        // The default passed is true, so reading false proves the extra was put as false.
        assertEquals(false, web.getBooleanExtra("isFromPush", true));
    }

    @Test
    public void videoBannerWithoutNumberDoesNothing() throws Exception {
        // The only banner is btype 1 with a bvalue that is text around a number rather than a
        // number, and the tap must lead nowhere.
        seed(d -> d.put("banners", new JSONArray().put(new JSONObject().put("btype", 1).put("bvalue", "第1008期")
                .put("imgUrl", "http://image.example/banner/1.png"))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        currentPage(waitForBanner(main)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // started returns null here, meaning neither a detail nor a web screen was opened.
        assertNull(started(main));
    }

    // ---- J06 ----

    @Test
    public void zonesTabOpensVideosAndZoneList() {
        // zonesTab returns only once three zones are loaded and row 0 is laid out.
        MainActivity main = zonesTab();
        RecyclerView zones = main.findViewById(R.id.rv_video);
        assertEquals("热门推荐", text(zones, 0, R.id.tv_category));
        assertEquals("大家都在看", text(zones, 0, R.id.tv_category_desc));
        TextView heading = row(zones, 0).findViewById(R.id.tv_category);
        // The heading text colour and the opaque colour behind it must differ by more than half
        // the 0..1 luminance range; black text (0) on white (1) differs by 1 and passes.
        assertTrue(Math.abs(luminance(heading.getCurrentTextColor()) - luminance(backdrop(heading))) > 0.5);
        RecyclerView subjects = row(zones, 0).findViewById(R.id.rv_subject);
        // The first zone's sideways strip holds five videos.
        assertEquals(5, subjects.getAdapter().getItemCount());
        assertEquals("人族速推战术详解", text(subjects, 0, R.id.tv_video_title));
        // Scrolling 300 px sideways lays out the second card, so row(subjects, 1) is not null.
        subjects.scrollBy(300, 0); // sideways to the second video
        shadowOf(Looper.getMainLooper()).idle();
        row(subjects, 1).performClick();
        Intent detail = started(main);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The second video in the first zone is 1012.
        assertEquals(1012, ((Video) detail.getSerializableExtra("video_object")).getVid());

        // The second zone's rl_more opens its list with the zone's column id, 2, and its title.
        row(zones, 1).findViewById(R.id.rl_more).performClick();
        Intent list = started(main);
        assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("columnId", 0));
        assertEquals("精彩集锦", list.getStringExtra("title"));

        // a card without its zone (none set yet, or set to null) opens nothing
        VideoAreaView card = (VideoAreaView) LayoutInflater.from(main).inflate(R.layout.cell_video_area_card, null);
        card.findViewById(R.id.rl_more).performClick();
        card.setData(null);
        card.findViewById(R.id.rl_more).performClick();
        assertNull(started(main));
    }

    // ---- J07 ----

    @Test
    public void zoneListPagesRefreshesAndPlaysFirstRow() throws Exception {
        // Twenty copies of the first seed video, each with its own vid, title and ctime, let this
        // zone fill more than one page.
        seed(d -> {
            JSONArray videos = d.getJSONArray("videos");
            JSONObject model = videos.getJSONObject(0);
            for (int i = 1; i <= 20; i++) {
                // Copying the model through toString gives a separate object, so put never changes
                // the template video.
                videos.put(new JSONObject(model.toString()).put("vid", 2000 + i).put("title", "热门补充 " + i)
                        .put("ctime", 1600000000 + i));
            }
        });
        MainActivity main = zonesTab();
        row((RecyclerView) main.findViewById(R.id.rv_video), 0).findViewById(R.id.rl_more).performClick();
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, started(main)).setup().get();
        assertEquals("热门推荐", text(list, R.id.tv_title));
        RecyclerView rows = list.findViewById(R.id.rv_video);
        // 21 = 20 rows + the footer, so a page holds twenty rows here.
        waitFor("page 1", () -> rows.getAdapter().getItemCount() == 21); // 20 + footer
        assertEquals("人族速推战术详解", text(rows, 0, R.id.tv_title));
        // A 100 ms idle gives autoplay time to start on the first row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, GSYVideoManager.instance().getPlayPosition());
        // The play tag names the adapter that started playback, so it is this list, not the home
        // feed.
        assertEquals("VideoListAdapter", GSYVideoManager.instance().getPlayTag());

        StandIn.stop(); // load more fails: a toast, the rows stay
        rows.scrollToPosition(20);
        waitFor("load more error", () -> toast() != null);
        assertEquals("网络连接失败，请检查网络", toast());
        // The count stays 21: a failed load-more keeps the rows already shown.
        assertEquals(21, rows.getAdapter().getItemCount());

        // back online; meanwhile the videos lost their tags and the first one got a like
        String data = new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8);
        // The pattern empties every tagIds array up to its first closing bracket, e.g.
        // "tagIds":[3,7] becomes "tagIds":[] for each video.
        Files.write(seedFile().toPath(), data.replaceAll("\"tagIds\":\\[[^\\]]*\\]", "\"tagIds\":[]").getBytes(StandardCharsets.UTF_8));
        StandIn.restart(seedFile());
        StandIn.api("http://gvapi.example/video/good_video", "uid", "10002", "vid", "1014");
        // scrolling to the end again asks for the page once more
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving for the top and idling before returning to position 20 is the fresh arrival at
        // the end that asks for the page again.
        rows.scrollToPosition(20);
        // 26 = 21 + 5: the zone's five stock videos plus the twenty copies make 25 rows over two
        // pages.
        waitFor("page 2 after the failure", () -> rows.getAdapter().getItemCount() == 26);
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 still shows its old tag, because a load-more appends rows without rebinding the
        // ones already loaded.
        assertEquals("#攻略/人族#", text(rows, 0, R.id.tv_tag));
        pull(list.findViewById(R.id.refresh_layout));
        // The refresh drops back to page one, 21 items, and rebinds row 0 with the like and the
        // emptied tags.
        waitFor("refresh", () -> rows.getAdapter().getItemCount() == 21 && "1".equals(text(rows, 0, R.id.tv_praise_count)));
        assertEquals("", text(rows, 0, R.id.tv_tag));
        rows.scrollToPosition(20);
        waitFor("page 2", () -> rows.getAdapter().getItemCount() == 26);
        rows.scrollToPosition(25);
        shadowOf(Looper.getMainLooper()).idle();
        // Rows come newest first, and copy 1 has the smallest ctime of the copies, so it lands at
        // position 24, the last of 25 rows.
        assertEquals("热门补充 1", text(rows, 24, R.id.tv_title));
    }

    @Test
    public void emptyZoneListTakesADrag() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The list for column 99 comes back with no rows at all.
        VideoListActivity.start(host, 99, "空");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, started(host)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_video);
        waitFor("empty list", () -> rows.getAdapter().getItemCount() == 1); // footer only
        // a finger drags up and lets go: the list settles with no row to play
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; the finger goes down at y 400 and moves up to 100 in 20
        // px steps.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        // Half a second of looper time lets any fling and settle finish before the play position
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With no video row the settled list must not start playback.
        assertEquals(-1, GSYVideoManager.instance().getPlayPosition());
    }

    // ---- helpers ----

    private MainActivity zonesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView zones = main.findViewById(R.id.rv_video);
        waitFor("zones", () -> zones.getAdapter().getItemCount() == 3 && row(zones, 0) != null);
        return main;
    }

    private ViewPager waitForBanner(MainActivity main) {
        ViewGroup banner = main.findViewById(R.id.banner_view);
        // The banner view's first child is taken as its ViewPager.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        waitFor("banner", () -> pager.getAdapter() != null && currentPage(pager) != null);
        return pager;
    }

    /** The colour drawn behind v's top left corner: the nearest opaque colour beneath it. */
    private static int backdrop(View v) {
        // at holds v's screen position; o is reused for each candidate view beneath it.
        int[] at = new int[2], o = new int[2];
        v.getLocationOnScreen(at);
        // Climbs the ancestors; at each level the siblings drawn before the child are tried
        // nearest first, then the parent itself.
        for (View child = v; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            // Lower indexes are drawn earlier and so lie beneath the child; running i down to -1
            // lets the parent's own background be tried last at each level.
            for (int i = parent.indexOfChild(child) - 1; i >= -1; i--) {
                View under = i < 0 ? parent : parent.getChildAt(i);
                under.getLocationOnScreen(o);
                // A view counts only if shown, backed by a fully opaque ColorDrawable, and
                // covering v's top-left point; translucent or non-colour backgrounds are passed
                // over.
                if (under.isShown() && under.getBackground() instanceof ColorDrawable
                        && ((ColorDrawable) under.getBackground()).getAlpha() == 255
                        && at[0] >= o[0] && at[1] >= o[1] && at[0] < o[0] + under.getWidth() && at[1] < o[1] + under.getHeight()) {
                    return ((ColorDrawable) under.getBackground()).getColor();
                }
            }
        }
        // White is assumed when no opaque colour is found beneath v.
        return Color.WHITE;
    }

    private static double luminance(int color) {
        // Weighted brightness scaled to 0..1; pure green (0, 255, 0) gives 0.587, pure white gives
        // 1.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    /** The page the pager shows now. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is current when its left edge equals the pager's scroll offset; the width
            // test skips pages not yet laid out.
            if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) {
                return page;
            }
        }
        return null;
    }

    /** The laid-out row at this adapter position, or null. */
    private static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    private static String text(RecyclerView rv, int position, int id) {
        View row = row(rv, position);
        // Null when either the row or the view with that id is absent, so waitFor conditions can
        // poll without throwing.
        return row == null || row.findViewById(id) == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String rowTitle(RecyclerView feed, int position) {
        return text(feed, position, R.id.tv_title);
    }

    private static View findButton(View v) {
        // Depth-first in child order; a Button that is not shown is skipped.
        if (v instanceof android.widget.Button && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = findButton(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Scrolls as a finger does and lets the list settle (the scroll state goes back to idle). */
    private static void scroll(RecyclerView rv, int dy) {
        // smoothScrollBy animates on the main looper, so nothing moves until the idle.
        rv.smoothScrollBy(0, dy);
        // One second of looper time covers the animation and the return to the idle scroll state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags the pull-to-refresh layout down by 400 px and lets go. */
    private static void pull(View layout) {
        // All events share one timestamp; only the coordinates drive the drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // From y 50 to 450 in 20 px steps, 400 px in all.
        for (int y = 70; y <= 450; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
        // The idle lets the refresh start once the finger is lifted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets seed edits call JSONObject methods that declare the checked JSONException.
     */
    interface Edit {
        void apply(JSONObject data) throws Exception;
    }

    /** Starts the stand-in from its seed data changed by edit. */
    private static void seed(Edit edit) throws Exception {
        // Always starts from the stock data, so edits from an earlier seed call never carry over.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8));
        edit.apply(data);
        Files.write(seedFile().toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StandIn.restart(seedFile());
    }

    private static File seedFile() {
        return new File("target/seed-home.json");
    }
}
