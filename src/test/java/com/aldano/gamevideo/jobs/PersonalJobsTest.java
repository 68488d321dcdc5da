package com.aldano.gamevideo.jobs;

import static com.aldano.gamevideo.jobs.SearchJobsTest.pull;
import static com.aldano.gamevideo.jobs.SearchJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.db.dao.DaoFactory;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.activity.MainActivity;
import com.aldano.gamevideo.ui.activity.PersonalActivity;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.ui.view.PersonalView;
import com.aldano.gamevideo.ui.view.VideoDetailHeadView;
import com.aldano.library.widget.EmptyLayout;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J23-J28: collection, watch history, my videos, a user's page, follow / unfollow, follow lists. */
public class PersonalJobsTest extends AppTestCase {

    // ---- J23 my collection ----

    @Test
    public void myCollectionListsOpensAndDeletes() throws Exception {
        // The login comes before meTab, so the Me tab is built for a logged-in user.
        login("13800000001", "abc123");
        MainActivity main = meTab();
        Activity c = tap(main, R.id.rl_collection);
        // This user has three collected videos in the seed.
        waitFor("collection", () -> rows(c, R.id.rv_collection).size() == 3);
        View first = rows(c, R.id.rv_collection).get(0);
        assertEquals("虫族高能集锦 第一期", text(first, R.id.tv_title));
        assertFullWidth(first);
        assertEquals("已观看35%", text(first, R.id.tv_fraction));
        assertTrue(text(first, R.id.tv_video_time).endsWith("次播放"));
        first.performClick();
        Video opened = (Video) started(c).getSerializableExtra("video_object");
        assertEquals(1002, opened.getVid());
        assertEquals(video(1002).getPlayUrl(), opened.getPlayUrl());

        // Edit mode with nothing checked: delete only toasts empty_delete_video.
        c.findViewById(R.id.btn_edit).performClick();
        c.findViewById(R.id.tv_delete).performClick();
        waitToast(c.getString(R.string.empty_delete_video));
        // a pull brings fresh, unchecked rows: the old selection goes with the old rows
        rows(c, R.id.rv_collection).get(1).performClick();
        pull(c, c.findViewById(R.id.refresh_layout));
        // The delete label is the plain action_delete string while nothing is checked, which shows
        // the refresh dropped the earlier selection.
        waitFor("refreshed", () -> c.getString(R.string.action_delete).equals(text(c, R.id.tv_delete)));
        // In edit mode a row tap checks the row instead of opening the video.
        rows(c, R.id.rv_collection).get(0).performClick();
        c.findViewById(R.id.tv_delete).performClick();
        waitFor("one deleted", () -> rows(c, R.id.rv_collection).size() == 2);
        assertEquals(2, collected("10001").length());
        // Edit mode ends after a successful delete, hiding the bottom bar.
        assertEquals(View.GONE, c.findViewById(R.id.rl_bottom).getVisibility());

        c.findViewById(R.id.btn_edit).performClick();
        // tv_select checks every row, so the delete empties the list and the empty cover shows
        // empty_collection.
        c.findViewById(R.id.tv_select).performClick();
        c.findViewById(R.id.tv_delete).performClick();
        waitFor("all deleted", () -> c.getString(R.string.empty_collection).equals(emptyText(c)));
        assertEquals(0, collected("10001").length());
    }

    // ---- J24 watch history ----

    @Test
    public void watchHistoryComesFromTheDetailPage() throws Exception {
        login("13800000001", "abc123");
        Activity c = tap(meTab(), R.id.rl_collection);
        waitFor("collection", () -> rows(c, R.id.rv_collection).size() == 3);
        rows(c, R.id.rv_collection).get(0).performClick();
        // Opening each collected video's detail page and leaving it is what records a watch.
        watch(started(c));
        rows(c, R.id.rv_collection).get(1).performClick();
        watch(started(c));

        // A new MainActivity is built so the history strip is read after both watches.
        MainActivity main = meTab();
        RecyclerView strip = main.findViewById(R.id.rv_history);
        assertEquals(2, strip.getAdapter().getItemCount());
        Activity h = tap(main, R.id.ll_history);
        List<View> rows = rows(h, R.id.rv_history);
        assertEquals(2, rows.size());
        // The most recent watch comes first: the second video opened leads the list.
        assertEquals("幻境传说 战士加点攻略", text(rows.get(0), R.id.tv_title));
        assertEquals("虫族高能集锦 第一期", text(rows.get(1), R.id.tv_title));
        rows.get(0).performClick();
        // 1005 is the top row, the last video watched.
        assertEquals(1005, ((Video) started(h).getSerializableExtra("video_object")).getVid());

        h.findViewById(R.id.btn_edit).performClick();
        rows(h, R.id.rv_history).get(1).performClick();
        h.findViewById(R.id.tv_delete).performClick();
        // No waitFor is used, so the history delete is expected to take effect at once.
        rows = rows(h, R.id.rv_history);
        assertEquals(1, rows.size());
        assertEquals("幻境传说 战士加点攻略", text(rows.get(0), R.id.tv_title));
        // The strip in the Me tab built earlier drops to one row as well.
        assertEquals(1, strip.getAdapter().getItemCount());

        h.findViewById(R.id.btn_edit).performClick();
        h.findViewById(R.id.tv_select).performClick();
        h.findViewById(R.id.tv_delete).performClick();
        assertEquals(h.getString(R.string.history_empty), emptyText(h));
        assertEquals(0, rows(h, R.id.rv_history).size());
        // With no history left the strip is hidden, not only emptied.
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void historyGroupsByDayAndDeleteWithNoneKeepsAll() throws Exception {
        login("13800000001", "abc123");
        // Noon keeps every record on the day meant: yesterday at 12:00 minus one hour is still
        // yesterday, at 11:00.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // 1001 is three days old, 1002 and 1003 are from yesterday an hour apart, 1004 is from
        // today.
        long day = 24 * 3600 * 1000L, today = noon.getTimeInMillis();
        saveHistory(1001, today - 3 * day);
        saveHistory(1002, today - day);
        saveHistory(1003, today - day - 3600 * 1000L);
        saveHistory(1004, today);
        Activity h = tap(meTab(), R.id.ll_history);
        List<View> rows = rows(h, R.id.rv_history);
        assertEquals(4, rows.size());
        // A heading shows only on the first row of its day group; 1003, the second row of
        // yesterday, has none, and three days ago falls under the last heading.
        String[] heads = {"今天", "昨天", null, "更早"};
        int[] vids = {1004, 1002, 1003, 1001};
        for (int i = 0; i < 4; i++) {
            TextView head = rows.get(i).findViewById(R.id.tv_datetime);
            assertEquals(video(vids[i]).getTitle(), text(rows.get(i), R.id.tv_title));
            assertEquals(heads[i] == null ? View.GONE : View.VISIBLE, head.getVisibility());
            if (heads[i] != null) {
                assertEquals(heads[i], head.getText().toString());
            }
        }
        h.findViewById(R.id.btn_edit).performClick();
        // Delete with nothing checked leaves all four rows and stays in edit mode with the bottom
        // bar shown.
        h.findViewById(R.id.tv_delete).performClick();
        assertEquals(4, rows(h, R.id.rv_history).size());
        assertEquals(View.VISIBLE, h.findViewById(R.id.rl_bottom).getVisibility());
    }

    // ---- J25 my videos ----

    @Test
    public void myVideosListOpensAndDeletes() throws Exception {
        login("13800000002", "abc123");
        // Read before any change, so entries 0 and 1 are the first two videos as the server lists
        // them.
        JSONArray mine = myVideos("10002");
        Activity m = tap(meTab(), R.id.ll_video);
        // This user has five videos in the seed.
        waitFor("my videos", () -> rows(m, R.id.rv_video).size() == 5);
        View first = rows(m, R.id.rv_video).get(0);
        assertEquals(mine.getJSONObject(0).getString("title"), text(first, R.id.tv_title));
        assertFullWidth(first);
        first.performClick();
        assertEquals(mine.getJSONObject(0).getInt("vid"), ((Video) started(m).getSerializableExtra("video_object")).getVid());

        m.findViewById(R.id.btn_edit).performClick();
        m.findViewById(R.id.tv_delete).performClick();
        waitToast(m.getString(R.string.empty_delete_video));
        rows(m, R.id.rv_video).get(1).performClick();
        pull(m, m.findViewById(R.id.refresh_layout));
        waitFor("refreshed", () -> m.getString(R.string.action_delete).equals(text(m, R.id.tv_delete)));
        rows(m, R.id.rv_video).get(0).performClick();
        m.findViewById(R.id.tv_delete).performClick();
        waitFor("deleted", () -> rows(m, R.id.rv_video).size() == 4);
        // The first row was deleted, so the server's second video moves to the top.
        assertEquals(mine.getJSONObject(1).getString("title"), text(rows(m, R.id.rv_video).get(0), R.id.tv_title));
        assertEquals(4, myVideos("10002").length());
        assertEquals(View.GONE, m.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void listFailureOffersRetryAndFailedDeleteToasts() throws Exception {
        login("13800000002", "abc123");
        MainActivity main = meTab();
        // Stopping after meTab keeps the Me tab loaded, so only the my-videos list fails.
        StandIn.stop();
        Activity m = tap(main, R.id.ll_video);
        waitFor("error cover", () -> m.getString(R.string.lib_widget_error).equals(emptyText(m)));
        StandIn.restart();
        find(find(m.getWindow().getDecorView(), EmptyLayout.class), Button.class).performClick();
        waitFor("my videos", () -> rows(m, R.id.rv_video).size() == 5);

        m.findViewById(R.id.btn_edit).performClick();
        rows(m, R.id.rv_video).get(0).performClick();
        // The server stops after the row is checked, so only the delete request fails.
        StandIn.stop();
        m.findViewById(R.id.tv_delete).performClick();
        waitToast("网络连接失败，请检查网络");
        // A failed delete keeps all five rows and leaves edit mode on.
        assertEquals(5, rows(m, R.id.rv_video).size());
        assertEquals(View.VISIBLE, m.findViewById(R.id.rl_bottom).getVisibility());
    }

    // ---- J26 a user's page ----

    @Test
    public void personalPageFromTheDetailPageAuthor() throws Exception {
        login("13800000001", "abc123");
        // Opens the detail of video 1003 and taps its author row to reach that author's page.
        Activity p = authorPage(1003);
        PersonalView head = head(p);
        // A video count of 4 shows the user info has been bound before the other head texts are
        // read.
        waitFor("user info", () -> "4".equals(text(head, R.id.tv_video_count)));
        assertEquals("攻略小妹", text(head, R.id.tv_username));
        assertEquals(p.getString(R.string.personal_intro_empty), text(head, R.id.tv_intro));
        assertEquals("1", text(head, R.id.tv_follow_count));
        assertEquals(View.VISIBLE, head.findViewById(R.id.btn_follow).getVisibility());
        // The logged-in user already follows this author, so the button reads follow_ok.
        assertEquals(p.getString(R.string.follow_ok), text(head, R.id.btn_follow));
        waitFor("videos", () -> rows(p, R.id.rv_video).size() == 4);
        View first = rows(p, R.id.rv_video).get(0);
        assertFullWidth(first);
        first.performClick();
        Video opened = (Video) started(p).getSerializableExtra("video_object");
        assertEquals(text(first, R.id.tv_title), opened.getTitle());
        // The video opened from the page belongs to the page's owner.
        assertEquals("10003", opened.getUid());
    }

    @Test
    public void ownPageHasNoFollowButton() throws Exception {
        login("13800000002", "abc123");
        // Video 1001's author is the logged-in user, so this is the user's own page.
        Activity p = authorPage(1001);
        PersonalView head = head(p);
        waitFor("user info", () -> "5".equals(text(head, R.id.tv_video_count)));
        assertEquals("每周更新攻略", text(head, R.id.tv_intro));
        assertEquals(View.GONE, head.findViewById(R.id.btn_follow).getVisibility());
    }

    // ---- J27 follow / unfollow ----

    @Test
    public void followAndUnfollowOnAPersonalPage() throws Exception {
        login("13800000001", "abc123");
        // The page is opened with a User that holds only the uid; the rest comes from the server.
        Activity p = page("10005");
        PersonalView head = head(p);
        waitFor("user info", () -> head.findViewById(R.id.btn_follow).getVisibility() == View.VISIBLE);
        assertEquals(p.getString(R.string.personal_follow_add), text(head, R.id.btn_follow));
        head.findViewById(R.id.btn_follow).performClick();
        waitFor("followed", () -> p.getString(R.string.follow_ok).equals(text(head, R.id.btn_follow)));
        assertTrue(follows("10001").contains("10005"));
        head.findViewById(R.id.btn_follow).performClick();
        waitFor("unfollowed", () -> p.getString(R.string.personal_follow_add).equals(text(head, R.id.btn_follow)));
        assertFalse(follows("10001").contains("10005"));
    }

    @Test
    public void followFromTheDetailPageAndFromMyList() throws Exception {
        login("13800000001", "abc123");
        MainActivity main = meTab();
        // Waiting on the count shows the Me tab has loaded the user's data; the user follows two
        // users here.
        waitFor("Me counts", () -> "2".equals(text(main, R.id.tv_follow_count)));
        Activity f = tap(main, R.id.ll_follow);
        // The follow list stays open so later follows made elsewhere can be seen reaching it.
        waitFor("follow list", () -> rows(f, R.id.rv_user).size() == 2);

        // Following from the detail page must update the open follow list without any reload by
        // the test.
        Activity d = detail(1002);
        View follow = find(d.getWindow().getDecorView(), VideoDetailHeadView.class).findViewById(R.id.btn_follow);
        assertEquals(d.getString(R.string.personal_follow_add), ((TextView) follow).getText().toString());
        follow.performClick();
        waitFor("followed", () -> d.getString(R.string.follow_ok).equals(((TextView) follow).getText().toString()));
        assertTrue(follows("10001").contains("10005"));
        waitFor("my list follows the detail page", () -> rows(f, R.id.rv_user).size() == 3);
        // The new follow is listed first.
        assertEquals("电竞解说老王", text(rows(f, R.id.rv_user).get(0), R.id.tv_name));

        // The rows are read once; after each unfollow a row stays in the list with its button back
        // to personal_follow_add, so both indexes stay valid.
        List<View> rows = rows(f, R.id.rv_user);
        for (int i = 0; i < 2; i++) {
            View row = rows.get(i);
            row.findViewById(R.id.btn_follow).performClick();
            waitFor("unfollowed", () -> f.getString(R.string.personal_follow_add).equals(text(row, R.id.btn_follow)));
        }
        // The one followed user that this loop left alone is all that remains on the server.
        assertEquals(Arrays.asList("10002"), follows("10001"));
        // The Me tab's count goes 2 + 1 - 2 = 1.
        waitFor("Me count follows", () -> "1".equals(text(main, R.id.tv_follow_count)));
    }

    @Test
    public void followNeedsLoginAndShowsTheServersRefusal() throws Exception {
        // Not logged in: the follow button opens LoginActivity instead of following.
        Activity p = page("10005");
        PersonalView head = head(p);
        waitFor("user info", () -> head.findViewById(R.id.btn_follow).getVisibility() == View.VISIBLE);
        head.findViewById(R.id.btn_follow).performClick();
        assertEquals(LoginActivity.class.getName(), started(p).getComponent().getClassName());

        login("13800000001", "abc123");
        Activity p2 = page("10005");
        PersonalView head2 = head(p2);
        waitFor("user info", () -> head2.findViewById(R.id.btn_follow).getVisibility() == View.VISIBLE);
        StandIn.api("http://gvapi.example/user/focus_user", "uid", "10001", "buid", "10005");
        head2.findViewById(R.id.btn_follow).performClick();
        waitToast("已经关注过了");
        // After the refusal the button still reads personal_follow_add.
        assertEquals(p2.getString(R.string.personal_follow_add), text(head2, R.id.btn_follow));
    }

    // ---- J28 follow lists ----

    @Test
    public void followListsMineAndAnothers() throws Exception {
        login("13800000001", "abc123");
        Activity f = tap(meTab(), R.id.ll_follow);
        assertEquals(f.getString(R.string.follow_title), text(f, R.id.tv_title));
        waitFor("my follows", () -> rows(f, R.id.rv_user).size() == 2);
        assertEquals("攻略小妹", text(rows(f, R.id.rv_user).get(0), R.id.tv_name));
        assertEquals("游戏达人阿强", text(rows(f, R.id.rv_user).get(1), R.id.tv_name));
        rows(f, R.id.rv_user).get(0).performClick();
        Intent toPage = started(f);
        // The personal page gets the User under user_obj.
        assertEquals("10003", ((User) toPage.getSerializableExtra("user_obj")).getUid());

        Activity p = open(toPage).get();
        PersonalView head = head(p);
        // This user follows one user.
        waitFor("user info", () -> "1".equals(text(head, R.id.tv_follow_count)));
        head.findViewById(R.id.ll_follow).performClick();
        Activity other = open(started(p)).get();
        // Another user's follow list is titled follow_title_other.
        assertEquals(other.getString(R.string.follow_title_other), text(other, R.id.tv_title));
        waitFor("their follows", () -> rows(other, R.id.rv_user).size() == 1);
        assertEquals("电竞解说老王", text(rows(other, R.id.rv_user).get(0), R.id.tv_name));

        // This page's owner is already followed, so the tap unfollows, and the open list of my
        // follows drops that user.
        head.findViewById(R.id.btn_follow).performClick();
        waitFor("my list follows the page", () -> rows(f, R.id.rv_user).size() == 1);
        assertEquals("游戏达人阿强", text(rows(f, R.id.rv_user).get(0), R.id.tv_name));
    }

    @Test
    public void followListAndPersonalVideosLoadTwentyAPage() throws Exception {
        // The paging seed has to be in place before login and before any list loads.
        StandIn.restart(pagingSeed());
        login("13800000001", "abc123");

        Activity f = tap(meTab(), R.id.ll_follow);
        // 27 = the user's two seed follows + 25 added, over two pages of twenty; the last follow
        // added comes first and the oldest seed follow ends the list.
        waitFor("two pages of follows", () -> rows(f, R.id.rv_user).size() == 27);
        assertEquals("玩家25", text(rows(f, R.id.rv_user).get(0), R.id.tv_name));
        assertEquals("游戏达人阿强", text(rows(f, R.id.rv_user).get(26), R.id.tv_name));

        Activity p = page("10002");
        // 30 = 5 own videos + 25 clips; clip 25 has the lowest ctime, so it ends the list.
        waitFor("two pages of videos", () -> rows(p, R.id.rv_video).size() == 30);
        assertEquals("片段25", text(rows(p, R.id.rv_video).get(29), R.id.tv_title));
    }

    @Test
    public void myListsAskAgainForAPageThatFailed() throws Exception {
        File seed = pagingSeed();
        StandIn.restart(seed);
        login("13800000002", "abc123");
        MainActivity main = meTab();
        // Each list is opened from the same Me tab, and each total is the list's full row count
        // under the paging seed.
        secondPageRetried(tap(main, R.id.ll_video), R.id.rv_video, 30, seed);
        secondPageRetried(tap(main, R.id.rl_collection), R.id.rv_collection, 25, seed);
        secondPageRetried(tap(main, R.id.ll_follow), R.id.rv_user, 26, seed);
    }

    // ---- helpers ----

    /**
     * The seed with 25 more users, all followed by 10001 and 10002, and 25 more, older videos of
     * 10002 (片段1-25), all collected by 10002.
     */
    private static File pagingSeed() throws Exception {
        // Always built from the stock data, so every call writes the same content to the same
        // file.
        JSONObject db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        // users[3] and videos[0] serve as templates; copies made through toString keep the
        // templates unchanged.
        JSONObject someone = db.getJSONArray("users").getJSONObject(3), clip = db.getJSONArray("videos").getJSONObject(0);
        for (int i = 1; i <= 25; i++) {
            // uid, nickname and unionid are set per copy, so every added user is distinct in each
            // of them.
            db.getJSONArray("users").put(new JSONObject(someone.toString()).put("uid", "" + (20000 + i))
                    .put("nickname", "玩家" + i).put("unionid", "u" + i));
            // A follow is a [follower, followed] pair; both 10001 and 10002 follow each new user.
            db.getJSONArray("follows").put(new JSONArray().put("10001").put("" + (20000 + i)));
            db.getJSONArray("follows").put(new JSONArray().put("10002").put("" + (20000 + i)));
            // ctime drops by 100000 + i, so every clip is older than the template and clip 25 is
            // the oldest.
            db.getJSONArray("videos").put(new JSONObject(clip.toString()).put("vid", 2000 + i).put("title", "片段" + i)
                    .put("ctime", clip.getLong("ctime") - 100000 - i));
            // A collect is a [uid, vid, 0] triple, one for each clip, for 10002.
            db.getJSONArray("collects").put(new JSONArray().put("10002").put(2000 + i).put(0));
        }
        File seed = new File("target/paging-seed.json");
        Files.write(seed.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        return seed;
    }

    /** The list's second page fails to come; with the server back, scrolling to the end again brings it. */
    private static void secondPageRetried(Activity a, int listId, int total, File seed) throws Exception {
        RecyclerView list = a.findViewById(listId);
        // 21 = a page of twenty rows + the load-more footer.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 21);   // and the load-more footer
        StandIn.stop();
        // Reaching row 20, the footer, sets off the page-two request while the server is stopped;
        // the footer's first child is the loading view.
        View footer = ((ViewGroup) row(a, list, 20)).getChildAt(0);   // loading shows while the page is asked for
        // The loading view hides once the request has failed.
        waitFor("second page failed", () -> footer.getVisibility() != View.VISIBLE);
        StandIn.restart(seed);
        // Going back to row 0 and then to row 20 again is the new arrival at the end that retries
        // the page.
        row(a, list, 0);
        row(a, list, 20);
        // total + 1 counts the footer.
        waitFor("second page", () -> list.getAdapter().getItemCount() == total + 1);
    }

    private static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    private MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab 2 is the Me tab.
        tabs.setCurrentTab(2);
        // rl_collection is found only once the Me fragment has been made.
        waitFor("Me tab", () -> main.findViewById(R.id.rl_collection) != null);
        return main;
    }

    /** Opens the detail page as its callers do (a Video with only vid) and waits for its details. */
    private Activity detail(int vid) {
        // Only the vid is set, as the callers of VideoDetailActivity.start do; the rest comes from
        // the server.
        Video v = new Video();
        v.setVid(vid);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDetailActivity.start(host, v);
        Activity d = open(started(host)).get();
        // A non-empty author text shows the details have arrived.
        waitFor("detail", () -> !text(d, R.id.tv_author).isEmpty());
        return d;
    }

    /** Watches a video on the detail page the intent opens, then leaves it. */
    private static void watch(Intent toDetail) {
        ActivityController<? extends Activity> d = open(toDetail);
        waitFor("detail", () -> !text(d.get(), R.id.tv_author).isEmpty());
        // Paused, stopped and destroyed as a user leaving would do, so the next detail opened is a
        // separate screen.
        d.pause().stop().destroy();
    }

    private static void saveHistory(int vid, long time) throws Exception {
        Video v = video(vid);
        v.setTime(time);
        // Saved straight into the local video store, without going through the detail page.
        DaoFactory.getVideoDao().save(v);
    }

    /** The personal page of the author of a video, opened from the detail page's author row. */
    private Activity authorPage(int vid) {
        Activity d = detail(vid);
        // The author row lives in the detail's VideoDetailHeadView, not directly in the activity's
        // layout.
        find(d.getWindow().getDecorView(), VideoDetailHeadView.class).findViewById(R.id.rl_author).performClick();
        return open(started(d)).get();
    }

    /** A personal page opened with a User that holds only the uid, as the avatar and author rows build it. */
    private Activity page(String uid) {
        User u = new User();
        u.setUid(uid);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalActivity.start(host, u);
        return open(started(host)).get();
    }

    private static PersonalView head(Activity p) {
        // rows is called only to lay the window out, so PersonalView is measured before it is
        // found.
        rows(p, R.id.rv_video);
        return find(p.getWindow().getDecorView(), PersonalView.class);
    }

    /** Taps the view and opens the screen it starts. */
    private Activity tap(Activity from, int id) {
        from.findViewById(id).performClick();
        return open(started(from)).get();
    }

    private static ActivityController<? extends Activity> open(Intent intent) {
        try {
            // The intent names the activity class as a string, which is loaded so whichever screen
            // the tap started can be built.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** The list's data rows, laid out on a tall window so every row is there. */
    private static List<View> rows(Activity a, int listId) {
        View decor = a.getWindow().getDecorView();
        // An exact 720 x 8000 frame is taller than any list here, so the RecyclerView lays out
        // every loaded row as a child.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 8000);
        RecyclerView list = a.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only holders of BaseRecyclerViewHolder count, so the load-more footer is left out.
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof BaseRecyclerAdapter.BaseRecyclerViewHolder) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View v, int id) {
        // No null check: a missing view fails the test with an exception.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A row spans its list, so its title is not squeezed. */
    private static void assertFullWidth(View row) {
        // The row's width must equal its parent list's width.
        assertEquals(((View) row.getParent()).getWidth(), row.getWidth());
    }

    /** The text of the screen's empty/error cover while it shows, else null. */
    private static String emptyText(Activity a) {
        EmptyLayout e = find(a.getWindow().getDecorView(), EmptyLayout.class);
        if (e == null || e.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The first TextView inside the cover is read as its message.
        return find(e, TextView.class).getText().toString();
    }

    private static Video video(int vid) throws Exception {
        return new com.google.gson.Gson().fromJson(StandIn.api("http://gvapi.example/video/video_detail", "vid", "" + vid)
                .getJSONObject("data").toString(), Video.class);
    }

    private static JSONArray myVideos(String uid) throws Exception {
        return StandIn.api("http://gvapi.example/video/my_videos", "uid", uid).getJSONObject("data").getJSONArray("list");
    }

    /** The uids the user follows, as the stand-in now holds them. */
    private static List<String> follows(String uid) throws Exception {
        // One page of 100 rows covers every follow in these tests, so paging never cuts the list.
        JSONArray list = StandIn.api("http://gvapi.example/user/focus_list", "uid", uid, "buid", uid, "rows", "100")
                .getJSONObject("data").getJSONArray("list");
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            uids.add(list.getJSONObject(i).getString("uid"));
        }
        return uids;
    }

    private static JSONArray collected(String uid) throws Exception {
        return StandIn.api("http://gvapi.example/video/collect_videos", "uid", uid).getJSONObject("data").getJSONArray("list");
    }
}
