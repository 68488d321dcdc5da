/*
 * Drives the search screen end to end: it opens SearchVideoActivity from the home header, types or
 * taps keywords, and checks which fragment fills fl_container, what the hot-word, history, result
 * and suggestion lists show, and what UserManager keeps as search history. The static helpers
 * layout, row and pull give the window a fixed 1080×1920 size and fake scrolling and dragging, so
 * RecyclerView rows are bound and can be read or clicked; they are package-visible for other job
 * tests. Replies come from the StandIn server, which some tests stop or restart from a larger data
 * file, so each test sets its own server state and history before opening the screen.
 */
package com.aldano.gamevideo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.MainActivity;
import com.aldano.gamevideo.ui.activity.SearchVideoActivity;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.ui.home.SearchQuickFragment;
import com.aldano.gamevideo.ui.home.SearchRecommandFragment;
import com.aldano.gamevideo.ui.home.SearchResultFragment;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Dispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J14 hot words and history, J15 search and open a result. */
public class SearchJobsTest extends AppTestCase {

    /** Opens the search screen the way the app does: the logo on the home header. */
    private SearchVideoActivity openSearch() {
        // setup() takes MainActivity through create, start and resume; the logo click only records
        // the Intent it asks for, so the test builds the search screen itself from that Intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.iv_logo).performClick();
        Intent intent = started(main);
        // Checking the target class before building gives a clear failure if the logo stops
        // leading to search.
        assertEquals(SearchVideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchVideoActivity.class, intent).setup().get();
    }

    /**
     * Measures and lays out the whole window at an exact 1080×1920, so RecyclerViews have bounds
     * to bind rows into before a test reads them.
     */
    static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The row at this adapter position, scrolled into view. */
    static View row(Activity a, RecyclerView rv, int position) {
        // Layout runs before the scroll to give the list its size, and again after it so the
        // pending scroll is applied and the holder at position is bound.
        layout(a);
        rv.scrollToPosition(position);
        layout(a);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // A null holder means the row was never bound; the message names the position that failed.
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** A finger pulls the list down past the refresh header and lets go. */
    static void pull(Activity a, View refreshLayout) {
        layout(a);
        // Every event shares one timestamp; only the positions tell the refresh layout how far the
        // finger moved.
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The finger moves in 20 px steps from 120 to 1500, which is 70 move events, so the
        // refresh layout sees a continuous drag rather than one jump of 1400 px.
        for (int y = 120; y <= 1500; y += 20) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Fragment shown(SearchVideoActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static void type(SearchVideoActivity a, String keyword) {
        EditText edit = a.findViewById(R.id.et_search);
        edit.setText(keyword);
        // Sends the keyboard's search action to the edit box, which is what submits the keyword;
        // setText alone only changes the text.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The condition is already true, so this call serves only for whatever waitFor runs before
        // it tests the condition, letting the switch of fragments take place.
        waitFor("fragment", () -> true);
    }

    private static List<String> history() {
        return UserManager.getInstance().getSearchHistory();
    }

    @Test
    public void hotWordsAndHistory() {
        // Nine stored entries, one more than the collapsed history list shows.
        UserManager.getInstance().saveSearchHistory(Arrays.asList("h1", "h2", "h3", "h4", "h5", "h6", "h7", "h8", "h9"));
        SearchVideoActivity search = openSearch();
        RecyclerView hot = search.findViewById(R.id.rv_hot);
        // Nine hot words come back from the StandIn server; the test waits until the adapter holds
        // them all.
        waitFor("hot words", () -> hot.getAdapter().getItemCount() == 9);
        // Adapter position 1 carries rank "1", so rank n sits at position n and position 0 holds
        // something that is not a ranked word.
        View first = row(search, hot, 1);
        assertEquals("1", text(first, R.id.tv_num));
        assertEquals("人族攻略", text(first, R.id.tv_hotword));
        // Ranks 1 and 3 each use their own rank colour, and rank 4 uses a separate colour, which
        // is what the next checks compare against.
        assertEquals(ContextCompat.getColor(app, R.color.search_hot_rank_1_color),
                ((ColorDrawable) first.findViewById(R.id.tv_num).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(app, R.color.search_hot_rank_3_color),
                ((ColorDrawable) row(search, hot, 3).findViewById(R.id.tv_num).getBackground()).getColor());
        View fourth = row(search, hot, 4);
        assertEquals("4", text(fourth, R.id.tv_num));
        assertEquals(ContextCompat.getColor(app, R.color.search_hot_rank_4_color),
                ((ColorDrawable) fourth.findViewById(R.id.tv_num).getBackground()).getColor());

        RecyclerView history = search.findViewById(R.id.rv_history);
        assertEquals(2, ((GridLayoutManager) history.getLayoutManager()).getSpanCount());
        // With nine entries the collapsed list shows eight; ib_open expands it to all nine and
        // then hides itself.
        assertEquals(8, history.getAdapter().getItemCount());
        search.findViewById(R.id.ib_open).performClick();
        assertEquals(9, history.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.ib_open).getVisibility());

        // a hot word searches it
        row(search, hot, 2).performClick();
        waitFor("results", () -> shown(search) instanceof SearchResultFragment);
        assertEquals("极速狂飙", text(search.getWindow().getDecorView(), R.id.et_search));
        assertEquals("极速狂飙", history().get(0));
        // The hot word went to the front of the history, and nine entries plus the new one make
        // ten.
        assertEquals(10, history().size());

        // back to the history (clear the text): it shows the stored list; an entry searches it
        search.findViewById(R.id.ib_clear).performClick();
        waitFor("history", () -> shown(search) instanceof SearchRecommandFragment);
        RecyclerView history2 = search.findViewById(R.id.rv_history);
        // Clearing the text returns to the recommend fragment, whose history list now starts with
        // the last search.
        assertEquals("极速狂飙", text(row(search, history2, 0), R.id.tv_history));
        // The stored list is [hot word, h1, h2, h3, …], so position 3 is h3; searching it moves it
        // to the front instead of adding a copy, and the size stays at 10.
        row(search, history2, 3).performClick();
        waitFor("results", () -> shown(search) instanceof SearchResultFragment);
        assertEquals(Arrays.asList("h3", "极速狂飙", "h1", "h2", "h4", "h5", "h6", "h7", "h8", "h9"), history());
        search.findViewById(R.id.ib_clear).performClick();
        waitFor("history", () -> shown(search) instanceof SearchRecommandFragment);
        // The reopened history shows the moved entry first.
        assertEquals("h3", text(row(search, search.findViewById(R.id.rv_history), 0), R.id.tv_history));

        // clear empties it; a later search shows again
        search.findViewById(R.id.ib_history_clear).performClick();
        // ib_history_clear empties the stored history and hides the whole ll_history block.
        assertTrue(history().isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.ll_history).getVisibility());
        // A new search after clearing makes the history block reappear, holding only that keyword.
        type(search, "红石");
        search.findViewById(R.id.ib_clear).performClick();
        waitFor("history", () -> shown(search) instanceof SearchRecommandFragment);
        // Lays the window out again so the visibility change and the new row are in place before
        // they are read.
        layout(search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_history).getVisibility());
        assertEquals("红石", text(row(search, search.findViewById(R.id.rv_history), 0), R.id.tv_history));
    }

    /** The stand-in's seed with 22 more, older videos of game 1 (tags 攻略, 人族) titled 攻略合集 (25 titles hold 攻略). */
    static File moreVideos() throws Exception {
        // Reads the StandIn server's seed file relative to the working directory and adds videos
        // to its "videos" array.
        JSONObject db = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
        JSONArray videos = db.getJSONArray("videos");
        JSONObject seed = videos.getJSONObject(0);
        for (int i = 1; i <= 22; i++) {
            // Round-tripping through a string gives each entry its own copy of the first video, so
            // changing vid, title and ctime never touches the seed or the other copies.
            JSONObject v = new JSONObject(seed.toString());
            // The copies get vids 2001 to 2022 and ctime 1600000000 minus i, so each copy is one
            // second older than the one before it.
            v.put("vid", 2000 + i).put("title", "攻略合集 第" + i + "期").put("ctime", 1600000000 - i);
            videos.put(v);
        }
        // The file goes in the target directory and is deleted when the JVM exits; createTempFile
        // needs that directory to exist already.
        File f = File.createTempFile("search", ".json", new File("target"));
        f.deleteOnExit();
        Files.write(f.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void searchPagesRefreshesAndOpensResult() throws Exception {
        // The server restarts from the extended data, so the keyword matches 25 titles: more than
        // one page of 20.
        StandIn.restart(moreVideos());
        // Ten stored entries, so the next search has to drop one.
        UserManager.getInstance().saveSearchHistory(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j"));
        SearchVideoActivity search = openSearch();
        // Surrounding spaces are trimmed before the search runs and before the keyword is stored.
        type(search, " 攻略 ");
        // The trimmed keyword goes to the front and the list stays at 10, so the oldest entry, j,
        // falls off.
        assertEquals(Arrays.asList("攻略", "a", "b", "c", "d", "e", "f", "g", "h", "i"), history());
        RecyclerView list = search.findViewById(R.id.rv_video);
        // 20 rows and the load-more footer
        waitFor("first page", () -> list.getAdapter().getItemCount() == 21);
        View top = row(search, list, 0);
        CharSequence title = ((TextView) top.findViewById(R.id.tv_title)).getText();
        assertEquals("幻境传说 战士加点攻略", title.toString());
        // Exactly one colour span marks the keyword in the title.
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // In this title the keyword is the last two characters, so a span from its first index to
        // the title's length covers exactly the keyword.
        assertEquals(title.toString().indexOf("攻略"), ((Spanned) title).getSpanStart(spans[0]));
        assertEquals(title.length(), ((Spanned) title).getSpanEnd(spans[0]));

        // the next page fails; back online, scrolling to the end again asks for it
        StandIn.stop();
        ShadowToast.reset();
        // Scrolling to the last result row, index 19, triggers the load-more request.
        row(search, list, 19);
        waitFor("load more error", () -> toast() != null);
        StandIn.restart(moreVideos());
        // Scrolling back to the top first, so that reaching the end again counts as a new request
        // for the page.
        row(search, list, 0);

        // scrolling to the end loads the next page
        row(search, list, 19);
        waitFor("second page", () -> list.getAdapter().getItemCount() > 21);
        // 26 is all 25 matching videos plus the footer.
        assertEquals(26, list.getAdapter().getItemCount());
        Set<String> titles = new HashSet<>();
        // Reading all 25 titles into a set shows the second page repeats nothing from the first.
        for (int i = 0; i < 25; i++) {
            titles.add(text(row(search, list, i), R.id.tv_title));
        }
        assertEquals(25, titles.size());

        // pull to refresh starts again from the first page
        row(search, list, 0);
        // The drag only reaches the refresh header when the list is at its top, hence the scroll
        // to row 0 first.
        pull(search, search.findViewById(R.id.refresh_layout));
        // After the refresh only the first page and its footer remain, 21 items.
        waitFor("refreshed", () -> list.getAdapter().getItemCount() == 21);

        row(search, list, 0).performClick();
        Intent detail = started(search);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked row's Video object travels as the serializable "video_object" extra; after
        // the refresh the top row is vid 1005.
        assertEquals(1005, ((Video) detail.getSerializableExtra("video_object")).getVid());
    }

    /** Suggestions while typing: a slow reply for an earlier keyword does not replace the last one's. */
    @Test
    public void suggestionsFollowTheLastKeyword() throws Exception {
        // The interceptor runs on the OkHttp call thread and holds any request for the first
        // keyword for one second, so its reply arrives after the second keyword's.
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if ("人族".equals(chain.request().url().queryParameter("searchContent"))) {
                java.util.concurrent.locks.LockSupport.parkNanos(1_000_000_000L);
            }
            return chain.proceed(chain.request());
        }).build());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchQuickFragment quick = SearchQuickFragment.newInstance();
        // commitNow attaches the fragment at once, so its view exists before setKeyword is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, quick).commitNow();
        // Two keywords set back to back, as a user typing would; only the second should decide the
        // list.
        quick.setKeyword("人族");
        quick.setKeyword("攻略");
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Waits until the client has no running or queued calls, meaning both replies, including
        // the delayed one, have come back.
        waitFor("replies", () -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
        RecyclerView list = quick.getView().findViewById(R.id.rv_quick);
        layout(host);
        // The expected list is the server's own answer for the second keyword, first 10 results
        // from start 0.
        JSONArray expected = StandIn.api("http://gvs.example/video/search", "searchContent", "攻略", "start", "0", "rows", "10")
                .getJSONObject("data").getJSONArray("list");
        // Both count and first title match the second keyword's reply, so the late reply for the
        // first keyword did not replace it.
        assertEquals(expected.length(), list.getAdapter().getItemCount());
        assertEquals(expected.getJSONObject(0).getString("title"), text(list.getChildAt(0), R.id.tv_hotword));
    }

    @Test
    public void blankKeywordDoesNothingAndFailureToasts() throws Exception {
        SearchVideoActivity search = openSearch();
        // A keyword of spaces only starts no search: the recommend fragment stays and nothing is
        // stored.
        type(search, "   ");
        assertTrue(shown(search) instanceof SearchRecommandFragment);
        assertTrue(history().isEmpty());

        // With the server stopped, a real keyword fails, and the failure shows as a toast.
        StandIn.stop();
        type(search, "红石");
        waitFor("toast", () -> "网络连接失败，请检查网络".equals(toast()));
    }
}
