/*
 * Exercises the game's video list with its tag filters, and the games grid with its subscriptions,
 * under Robolectric. Both screens are reached from the home page's game row or from each screen's
 * start() helper. Waiting is done by polling: calls() sums OkHttp's running and queued requests,
 * settle() waits for it to reach zero and runs the main looper, and reloaded() waits for a new
 * item count. Server state is read back through StandIn.api to confirm what a save sent.
 * tapHomeGame keeps the home activity in main, which gamesScreenSubscriptions reads later to check
 * that the home row followed the change.
 */
package com.aldano.gamevideo.jobs;

import static com.aldano.gamevideo.jobs.SearchJobsTest.pull;
import static com.aldano.gamevideo.jobs.SearchJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.server.entry.Game;
import com.aldano.gamevideo.ui.activity.CategoryManagerActivity;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.activity.MainActivity;
import com.aldano.gamevideo.ui.activity.VideoFilterActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import okhttp3.Dispatcher;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J16 a game's videos with tag filters, J17 the games screen and subscriptions. */
public class GameJobsTest extends AppTestCase {

    /**
     * Home activity built by the last tapHomeGame; stays null in tests that never call it.
     */
    private Activity main;

    /** Home, then a tap on the game row's slot at this position (the last is "more"); returns the Intent it starts. */
    private Intent tapHomeGame(int position, int slots) {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        RecyclerView games = main.findViewById(R.id.rv_game);
        waitFor("home games", () -> games.getAdapter() != null && games.getAdapter().getItemCount() == slots);
        // The Intent is read from main afterwards, so the tapped slot must start an activity.
        row(main, games, position).performClick();
        return started(main);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The tag at this index of this filter row. */
    private static TextView tag(Activity a, int filterRow, int index) {
        // Two levels of RecyclerView: the filter row inside rv_filter, then the tag inside that
        // row's own rv_tag.
        View filter = row(a, a.findViewById(R.id.rv_filter), filterRow);
        return (TextView) row(a, filter.findViewById(R.id.rv_tag), index);
    }

    private static int calls() {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Queued calls count too, so a request not yet started still reads as pending.
        return d.runningCallsCount() + d.queuedCallsCount();
    }

    /** Waits until no request is pending and their replies have reached the screen. */
    private static void settle() {
        waitFor("requests", () -> calls() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list to change from this count and returns the title of its first video. */
    private static String reloaded(Activity a, RecyclerView list, int before, int rows) {
        // Requires both a changed count and no pending request, so a reload that is only half done
        // isn't read.
        waitFor("reload", () -> list.getAdapter().getItemCount() != before && calls() == 0);
        // For example, reloaded(filter, list, 12, 2) expects 4 items: two videos between the
        // header and the footer.
        assertEquals(rows + 2, list.getAdapter().getItemCount());   // filter header, videos, load-more footer
        // Position 1 is the first video, right after the filter header.
        return text(row(a, list, 1), R.id.tv_title);
    }

    @Test
    public void gameVideosWithTagFilters() throws Exception {
        StandIn.restart(SearchJobsTest.moreVideos());
        // Five slots on the logged-out home row; slot 0 is the first game, with gid 1.
        Intent intent = tapHomeGame(0, 5);
        assertEquals(1, ((Game) intent.getSerializableExtra("game_obj")).getGid());
        VideoFilterActivity filter = Robolectric.buildActivity(VideoFilterActivity.class, intent).setup().get();
        assertEquals("星际远征", ((TextView) filter.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = filter.findViewById(R.id.rv_video);
        // Twelve rows: header, a first page of 10 videos, and footer; the filter list must also
        // have its adapter before any tags are read.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 12 && filter.<RecyclerView>findViewById(R.id.rv_filter).getAdapter() != null);
        assertEquals(2, filter.<RecyclerView>findViewById(R.id.rv_filter).getAdapter().getItemCount());
        assertEquals("全部", tag(filter, 0, 0).getText().toString());
        assertEquals("攻略", tag(filter, 0, 1).getText().toString());
        assertEquals("虫族", tag(filter, 1, 2).getText().toString());
        assertEquals("人族速推战术详解", text(row(filter, list, 1), R.id.tv_title));
        // a pull starts over: the reloaded filters show 全部 and the list is no longer filtered
        tag(filter, 1, 2).performClick();
        assertEquals("虫族新手入门攻略", reloaded(filter, list, 12, 2));
        pull(filter, filter.findViewById(R.id.refresh_layout));
        assertEquals("人族速推战术详解", reloaded(filter, list, 4, 10));
        assertEquals("全部", tag(filter, 1, 0).getText().toString());

        // scrolling to the end loads the next page (offset 10)
        row(filter, list, 11);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 22);

        // once the header scrolls away the filter bar shows the choice; a tap pins the filter there
        list.scrollBy(0, row(filter, list, 0).getHeight());
        View bar = filter.findViewById(R.id.rl_filter_title);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("全部", ((TextView) filter.findViewById(R.id.tv_filter)).getText().toString());
        filter.findViewById(R.id.tv_filter).performClick();
        // Pinned means rv_filter now sits under fl_filter as its grandparent.
        assertSame(filter.findViewById(R.id.fl_filter), filter.findViewById(R.id.rv_filter).getParent().getParent());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.rl_line).getVisibility());
        assertEquals(View.GONE, bar.getVisibility());

        // a tag reloads from the first page with the chosen tags; tags of both rows combine
        tag(filter, 0, 1).performClick();
        // Tag 1 of row 0 gives ten videos (22 → 12 rows), then tag 2 of row 1 narrows that to one
        // (12 → 3).
        assertEquals("人族速推战术详解", reloaded(filter, list, 22, 10));
        tag(filter, 1, 2).performClick();
        assertEquals("虫族新手入门攻略", reloaded(filter, list, 12, 1));
        // the chosen tag again sends nothing
        tag(filter, 0, 1).performClick();
        // calls() is read at once: picking the already chosen tag starts no request.
        assertEquals(0, calls());
        // 全部 drops the row's tag: 虫族 alone
        tag(filter, 0, 0).performClick();
        // Row 0 back to 全部 leaves only row 1's tag, which gives two videos (3 → 4 rows).
        assertEquals("虫族新手入门攻略", reloaded(filter, list, 3, 2));
        assertEquals("虫族高能集锦 第一期", text(row(filter, list, 2), R.id.tv_title));
    }

    @Test
    public void filterFailureToastsAndMobileWarns() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active mobile connection makes the filter screen toast R.string.video_net_warn as it
        // opens.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Game game = new Gson().fromJson("{\"gid\":2,\"name\":\"幻境传说\"}", Game.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Started through VideoFilterActivity.start from a plain host, so the Intent is the one
        // that start() builds.
        VideoFilterActivity.start(host, game);
        Intent intent = started(host);
        VideoFilterActivity filter = Robolectric.buildActivity(VideoFilterActivity.class, intent).setup().get();
        waitFor("warning", () -> app.getString(R.string.video_net_warn).equals(toast()));
        RecyclerView list = filter.findViewById(R.id.rv_video);
        // Five rows: header, three videos, footer.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 5);
        StandIn.stop();
        // With requests failing, a pull shows the failure toast and leaves the loaded rows in
        // place.
        pull(filter, filter.findViewById(R.id.refresh_layout));
        waitFor("failure", () -> "网络连接失败，请检查网络".equals(toast()));
        assertEquals(5, list.getAdapter().getItemCount());
    }

    private static boolean checked(View cell) {
        // A cell counts as checked when its iv_manager image was created from
        // R.drawable.ic_remove.
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_manager)).getDrawable()).getCreatedFromResId() == R.drawable.ic_remove;
    }

    @Test
    public void gamesScreenSubscriptions() throws Exception {
        login("13800000001", "abc123");   // subscribed to games 2 and 3
        // Logged in, the home row has three slots, so position 2 is the last one, which opens the
        // games screen.
        Intent intent = tapHomeGame(2, 3);
        CategoryManagerActivity games = Robolectric.buildActivity(CategoryManagerActivity.class, intent).setup().get();
        RecyclerView grid = games.findViewById(R.id.rv_category);
        // Five games, shown four to a row.
        waitFor("games", () -> grid.getAdapter().getItemCount() == 5);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("星际远征", text(row(games, grid, 0), R.id.tv_category));
        // Customise mode shows iv_manager on every cell; the checks mirror the subscriptions to
        // games 2 and 3, at indexes 1 and 2.
        games.findViewById(R.id.btn_custom).performClick();
        assertEquals(View.VISIBLE, row(games, grid, 0).findViewById(R.id.iv_manager).getVisibility());
        boolean[] subscribed = {false, true, true, false, false};
        for (int i = 0; i < 5; i++) {
            assertEquals("game " + i, subscribed[i], checked(row(games, grid, i)));
        }
        TextView ok = games.findViewById(R.id.tv_ok);
        row(games, grid, 0).performClick();
        row(games, grid, 3).performClick();
        // Checking games 1 and 4 on top of 2 and 3 makes four.
        assertEquals("确定 (4)", ok.getText().toString());
        // A fifth check is refused with R.string.category_max and the cell stays unchecked, so
        // four is the most allowed here.
        row(games, grid, 4).performClick();
        waitFor("max", () -> app.getString(R.string.category_max).equals(toast()));
        assertEquals(false, checked(row(games, grid, 4)));
        row(games, grid, 1).performClick();
        row(games, grid, 2).performClick();
        // Unchecking games 2 and 3 leaves games 1 and 4, which makes two.
        assertEquals("确定 (2)", ok.getText().toString());
        ok.performClick();

        // Saving leaves customise mode, so the custom button showing again marks the save as done.
        waitFor("saved", () -> games.findViewById(R.id.btn_custom).getVisibility() == View.VISIBLE);
        settle();
        JSONArray list = StandIn.api("http://gvapi.example/game/game_list", "uid", "10001").getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < 5; i++) {
            // Only games 1 and 4, at indexes 0 and 3, are subscribed now.
            assertEquals("game " + (i + 1), i == 0 || i == 3 ? 1 : 0, list.getJSONObject(i).getInt("subscribe"));
        }
        assertEquals(View.GONE, row(games, grid, 0).findViewById(R.id.iv_manager).getVisibility());
        // the home game row follows (event 8193)
        RecyclerView homeGames = main.findViewById(R.id.rv_game);
        // The home row now holds the two subscribed games plus the more slot.
        assertEquals(3, homeGames.getAdapter().getItemCount());
        assertEquals("星际远征", text(row(main, homeGames, 0), R.id.tv_game));
        assertEquals("荒野求生", text(row(main, homeGames, 1), R.id.tv_game));

        // OK with none checked
        games.findViewById(R.id.btn_custom).performClick();
        // Game 1 is checked again on re-entry, so the saved state is what customise starts from.
        assertEquals(true, checked(row(games, grid, 0)));
        row(games, grid, 0).performClick();
        row(games, grid, 3).performClick();
        ok.performClick();
        // Unchecking both games and pressing OK only gives the R.string.empty_custom_category
        // toast.
        waitFor("empty", () -> app.getString(R.string.empty_custom_category).equals(toast()));
    }

    @Test
    public void gamesScreenOpensGameCustomiseNeedsLoginListFailureShows() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryManagerActivity.start(host);
        Intent intent = started(host);
        CategoryManagerActivity games = Robolectric.buildActivity(CategoryManagerActivity.class, intent).setup().get();
        RecyclerView grid = games.findViewById(R.id.rv_category);
        waitFor("games", () -> grid.getAdapter().getItemCount() == 5);
        // Outside customise mode, a cell opens that game's video screen.
        row(games, grid, 0).performClick();
        Intent filter = started(games);
        assertEquals(VideoFilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("星际远征", ((Game) filter.getSerializableExtra("game_obj")).getName());
        // Logged out, customise starts LoginActivity and the cells stay without iv_manager.
        games.findViewById(R.id.btn_custom).performClick();
        assertEquals(LoginActivity.class.getName(), started(games).getComponent().getClassName());
        assertEquals(View.GONE, row(games, grid, 0).findViewById(R.id.iv_manager).getVisibility());
        // signing in (event 4097) reloads the list with the user's subscriptions; now customise works
        login("13800000001", "abc123");
        // settle() waits for the reload that the login triggers.
        settle();
        games.findViewById(R.id.btn_custom).performClick();
        assertEquals(View.VISIBLE, row(games, grid, 0).findViewById(R.id.iv_manager).getVisibility());
        // The checks now follow user 10001's subscriptions: game 1 off, game 2 on.
        assertEquals(false, checked(row(games, grid, 0)));
        assertEquals(true, checked(row(games, grid, 1)));

        // A games screen opened while requests fail must show the library's lib_widget_error text
        // somewhere visible.
        StandIn.stop();
        CategoryManagerActivity.start(host);
        CategoryManagerActivity failed = Robolectric.buildActivity(CategoryManagerActivity.class, started(host)).setup().get();
        String error = app.getString(com.aldano.library.R.string.lib_widget_error);
        // Searches the whole window, because the error text is not looked up by view id.
        waitFor("error", () -> calls() == 0 && textShown(failed.getWindow().getDecorView(), error));
    }

    private static boolean textShown(View v, String s) {
        // isShown also requires every ancestor to be visible, so a hidden error view doesn't
        // match.
        if (v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // Depth-first over the children; the first match ends the search.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (textShown(((android.view.ViewGroup) v).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }
}
