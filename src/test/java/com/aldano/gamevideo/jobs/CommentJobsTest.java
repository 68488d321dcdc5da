/*
 * Drives the video detail page and its reply panel under Robolectric, and checks what the comment
 * list, inline replies, input bar and like counts show against what StandIn.api returns from the
 * same endpoints. Each test builds the page with open(), which waits until the comment list holds
 * the expected number of rows and then lays out the window, so row(), content() and reply() can
 * read bound view holders by adapter position. Taps go through click(), which spaces them out and
 * runs the main looper. Network waits go through settle() or polling with waitFor. A test that
 * reopens the page calls close() first, so the old activity is destroyed before controller and a
 * are replaced.
 */
package com.aldano.gamevideo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.server.entry.Comment;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;
import com.aldano.gamevideo.ui.home.VideoReplyFragment;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.widget.EmptyLayout;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J18-J22: reading, posting, replying to and liking comments on the video detail page, and the
 * reply panel over it. The page is opened the way a video row opens it (VideoDetailActivity.start).
 */
@Config(qualifiers = "w360dp-h2400dp")
public class CommentJobsTest extends AppTestCase {

    /**
     * Controller of the page opened by the latest open(); close() drives it to destroy, and every
     * helper reads its views from a.
     */
    private ActivityController<VideoDetailActivity> controller;
    private VideoDetailActivity a;

    // J18: comments newest first, their first replies inline, the "more" row past two replies
    @Test
    public void readComments() throws Exception {
        // Adds a third reply to comment 2 before the page loads, so row 2 shows it inline as the
        // line from 小明 to 游戏达人阿强.
        StandIn.api("http://gvapi.example/comment/comment_reply", "uid", "10001", "toUid", "10002", "commentId", "2", "content", "我也觉得");
        // Five rows: header at 0, the three comments at 1 to 3 with the newest first, and the
        // footer at 4.
        open(1001, 3);
        assertEquals("收藏了", content(list(), 1));
        // A comment with no replies hides its inline reply box rather than showing it empty.
        assertEquals(View.GONE, replies(1).getVisibility());
        assertEquals("开局农民再多一个会更好", content(list(), 2));
        assertReplies(replies(2), "电竞解说老王", "游戏达人阿强: 有道理，下期试试", "小明 回复 游戏达人阿强: 我也觉得");
        assertEquals("讲得很清楚，学到了！", content(list(), 3));
        // This comment has four replies, but only two are listed inline; the third child of the
        // box is the more row, which gives the total.
        assertReplies(replies(3), "攻略小妹", "游戏达人阿强: 谢谢支持", "电竞解说老王: 同意，很实用", "查看全部4条回复");

        close();
        // Video 1003 has no comments, so open() waits for three rows with the empty row at
        // position 1; that row's first child holds the empty text.
        open(1003, 0);
        assertEquals("暂无评论", ((TextView) ((ViewGroup) row(list(), 1)).getChildAt(0)).getText().toString());
    }

    // J19: the input bar asks for a login, refuses blank text, and a posted comment comes first
    @Test
    public void postComment() throws Exception {
        open(1001, 3);
        // Logged out, a tap on the input bar starts LoginActivity instead of opening the input.
        click(a.findViewById(R.id.rl_temp_input));
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        close();

        login("13800000001", "abc123");
        open(1001, 3);
        // The count arrives asynchronously; waiting for it keeps the later 3 → 4 → 5 checks from
        // racing the first load.
        waitFor("count", () -> "3".equals(text(a, R.id.tv_comment_count)));
        click(a.findViewById(R.id.rl_temp_input));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_input).getVisibility());
        // Whitespace alone counts as blank: the toast shows, and the later row total of 6 shows
        // nothing was added.
        send("   ");
        assertEquals("评论内容不能为空", toast());
        send("第一次来，支持一下");
        waitFor("new comment first", () -> "第一次来，支持一下".equals(content(list(), 1)));
        // Header, four comments and the footer: one row more than the five that open() waited for.
        assertEquals(6, list().getAdapter().getItemCount());
        assertEquals("4", text(a, R.id.tv_comment_count));
        // A successful post hides the input panel again, so the next comment needs another tap on
        // the bar.
        assertEquals(View.GONE, a.findViewById(R.id.ll_input).getVisibility());
        click(a.findViewById(R.id.rl_temp_input));
        send("再来一条");
        waitFor("second comment first", () -> "再来一条".equals(content(list(), 1)));
        assertEquals("5", text(a, R.id.tv_comment_count));
    }

    // J20: tapping a comment opens its replies over the page; the title and Back close the panel
    @Test
    public void readReplies() throws Exception {
        open(1001, 3);
        click(row(list(), 3));
        // The panel for the third comment holds six rows: the comment itself as header at 0, its
        // four replies at 1 to 4, and the footer.
        RecyclerView replies = panelList(6);
        assertEquals("讲得很清楚，学到了！", content(replies, 0));
        assertEquals("攻略小妹", ((TextView) row(replies, 0).findViewById(R.id.tv_username)).getText().toString());
        assertEquals("游戏达人阿强: 谢谢支持", reply(replies, 1));
        // A reply to another reply reads "author 回复 target: text", while a reply to the comment
        // itself reads "author: text".
        assertEquals("攻略小妹 回复 电竞解说老王: 老王也来了", reply(replies, 3));
        assertEquals("小明 回复 游戏达人阿强: 求出续集", reply(replies, 4));
        // settle() waits for the reload request, and the 300 ms idle gives the refresh layout time
        // to finish before load_more's position is read.
        SearchJobsTest.pull(a, panel().getView().findViewById(R.id.refresh_layout)); // reloads, the header goes back
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, panel().getView().findViewById(R.id.load_more).getTop());
        // Lay out again so the main list's rows are bound before the next tap on them.
        layout();

        // The title closes the panel by hiding it, not removing it, so panel() still finds it in
        // assertPanelClosed.
        click(panel().getView().findViewById(R.id.rl_title));
        assertPanelClosed();

        click(row(list(), 2));
        replies = panelList(3);
        assertEquals("开局农民再多一个会更好", content(replies, 0));
        assertEquals("游戏达人阿强: 有道理，下期试试", reply(replies, 1));
        // Back while the panel is open closes only the panel; the page keeps running.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertPanelClosed();
        assertFalse(a.isFinishing());
    }

    // J21: reply to the comment from the input bar, then to a reply by tapping it
    @Test
    public void replyToCommentAndReply() throws Exception {
        login("13800000001", "abc123");
        open(1001, 3);
        click(row(list(), 2));
        // Header, one reply and footer. While the panel is open, the input bar replies to this
        // comment instead of posting a new one, so empty text gives the reply toast.
        panelList(3);
        click(a.findViewById(R.id.rl_temp_input));
        send("");
        assertEquals("回复内容不能为空", toast());
        send("说得对");
        RecyclerView replies = panelList(4);
        // The new reply comes after the existing one, at position 2, with no reply-to target
        // because it answers the comment.
        assertEquals("小明: 说得对", reply(replies, 2));

        // A tap on a reply row makes its author the target: the hint names them and the input
        // panel opens.
        click(row(replies, 1));
        EditText input = a.findViewById(R.id.et_input);
        assertEquals("回复 游戏达人阿强：", input.getHint().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_input).getVisibility());
        send("期待下期");
        replies = panelList(5);
        assertEquals("小明 回复 游戏达人阿强: 期待下期", reply(replies, 3));
        // After sending, the hint returns to the default, so the target does not carry over to the
        // next message.
        assertEquals("写评论…", input.getHint().toString());
        // On the server, comment 2 now has three replies: the one it started with plus the two
        // sent here.
        assertEquals(3, StandIn.api("http://gvapi.example/comment/reply_list", "commentId", "2")
                .getJSONObject("data").getJSONArray("list").length());
    }

    // J22: like and unlike from a row and from the panel header; logged out goes to login
    @Test
    public void likeComments() throws Exception {
        open(1001, 3);
        click(row(list(), 3).findViewById(R.id.tv_praise));
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        close();

        login("13800000001", "abc123");
        open(1001, 3);
        TextView liked = row(list(), 3).findViewById(R.id.tv_praise);
        // User 10001 already likes this comment, so it shows 2 and a tap unlikes it to 1.
        assertEquals("2", liked.getText().toString());
        click(liked);
        waitFor("unliked", () -> "1".equals(liked.getText().toString()));
        TextView none = row(list(), 1).findViewById(R.id.tv_praise);
        // With no likes the button shows 赞 instead of 0; liking and then unliking goes 赞 → 1 → 赞.
        assertEquals("赞", none.getText().toString());
        click(none);
        waitFor("liked", () -> "1".equals(none.getText().toString()));
        click(none);
        waitFor("unliked to none", () -> "赞".equals(none.getText().toString()));

        click(row(list(), 2));
        TextView header = row(panelList(3), 0).findViewById(R.id.tv_praise);
        assertEquals("1", header.getText().toString());
        click(header);
        waitFor("panel liked", () -> "2".equals(header.getText().toString()));
        // A like in the panel also reloads the main list; layout() runs in each poll so the
        // rebound row can be read.
        waitFor("list reloaded", () -> { layout(); return "2".equals(((TextView) row(list(), 2).findViewById(R.id.tv_praise)).getText().toString()); });
        // Adapter position 2 is index 1 of the server list, because position 0 is the header.
        assertEquals(2, StandIn.api("http://gvapi.example/comment/comment_list", "vid", "1001", "uid", "10001")
                .getJSONObject("data").getJSONArray("list").getJSONObject(1).getInt("goodNum"));
    }

    // Comments and replies come 20 a page; the end of the list asks for the next page
    @Test
    public void pagesOfTwenty() throws Exception {
        // Seeds 21 comments on video 1003 and 21 replies on comment 3, one more than a page of 20.
        for (int i = 1; i <= 21; i++) {
            StandIn.api("http://gvapi.example/comment/add_comment", "uid", "10002", "vid", "1003", "content", "评论" + i);
            StandIn.api("http://gvapi.example/comment/comment_reply", "uid", "10002", "commentId", "3", "content", "回复" + i);
        }
        // The first page holds 20 comments, so open() waits for 22 rows; the newest seeded comment
        // comes first.
        open(1003, 20);
        assertEquals("评论21", content(list(), 1));
        scrollToEnd(list());
        // Reaching the footer fetches the second page with the one comment left: 1 + 21 + 1 = 23
        // rows.
        waitFor("second page", () -> list().getAdapter().getItemCount() == 23);
        scrollToEnd(list());
        // The oldest comment is last, at position 21.
        assertEquals("评论1", content(list(), 21));
        close();

        open(1001, 3);
        click(row(list(), 1));
        // Header, 20 replies and footer make 22 rows for the first reply page.
        waitFor("first reply page", () -> panelList().getAdapter().getItemCount() >= 22);
        RecyclerView replies = panelList();
        scrollToEnd(replies);
        waitFor("second reply page", () -> replies.getAdapter().getItemCount() == 23);
        scrollToEnd(replies);
        assertEquals("游戏达人阿强: 回复21", reply(replies, 21));
    }

    // Failures change nothing: a refused like, a comment or reply the server never got
    @Test
    public void failedRequestsChangeNothing() throws Exception {
        login("13800000001", "abc123");
        open(1001, 3);
        // Likes comment 3 as user 10001 on the server before the tap, so the app's own like
        // request is refused and the row must keep showing 赞.
        StandIn.api("http://gvapi.example/comment/comment_praise", "uid", "10001", "commentId", "3");
        TextView none = row(list(), 1).findViewById(R.id.tv_praise);
        click(none);
        settle();
        assertEquals("赞", none.getText().toString());

        waitFor("count", () -> "3".equals(text(a, R.id.tv_comment_count)));
        // From here on requests fail, so the comment below never reaches the server.
        StandIn.stop();
        click(a.findViewById(R.id.rl_temp_input));
        send("发不出去");
        settle();
        // The dialog opened for sending is closed again on failure, and the count and the row
        // total stay as they were.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3", text(a, R.id.tv_comment_count));
        assertEquals(5, list().getAdapter().getItemCount());

        click(row(list(), 3));
        settle();
        // With requests failing, the reply panel holds only its header and footer, and the
        // EmptyLayout beside the refresh layout stays visible.
        assertEquals(2, panelList().getAdapter().getItemCount());
        View loading = ((ViewGroup) panel().getView().findViewById(R.id.refresh_layout).getParent()).getChildAt(1);
        assertTrue(loading instanceof EmptyLayout && loading.getVisibility() == View.VISIBLE);
    }

    // The panel stops listening for reloads (12304) when it goes away with the page
    @Test
    public void panelStopsListeningWhenDestroyed() throws Exception {
        open(1001, 3);
        click(row(list(), 1));
        panelList(2);
        // Opening the panel registers exactly one listener for this event with EventManager.
        assertEquals(1, listeners(12304).size());
        close();
        // Destroying the page through close() removes that listener.
        assertTrue(listeners(12304).isEmpty());
    }

    // A panel made without a comment shows the replies of the one setComment gives it
    @Test
    public void panelTakesItsCommentLater() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // newInstance(null) builds a panel with no comment, hosted in a plain FragmentActivity
        // rather than the detail page.
        VideoReplyFragment panel = VideoReplyFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // Index 2 of the server list is the comment at adapter position 3, which has four replies,
        // so the panel should reach 1 + 4 + 1 = 6 rows.
        panel.setComment(new Gson().fromJson(StandIn.api("http://gvapi.example/comment/comment_list", "vid", "1001", "uid", "")
                .getJSONObject("data").getJSONArray("list").getJSONObject(2).toString(), Comment.class));
        RecyclerView replies = panel.getView().findViewById(R.id.rv_reply);
        waitFor("replies", () -> replies.getAdapter().getItemCount() == 6);
    }

    /**
     * Builds the page from the video detail that StandIn.api returns for vid, then polls until the
     * list holds that many comments.
     */
    private void open(int vid, int comments) throws Exception {
        Video video = new Gson().fromJson(StandIn.api("http://gvapi.example/video/video_detail", "vid", "" + vid, "uid", "")
                .getJSONObject("data").toString(), Video.class);
        // A throwaway host calls VideoDetailActivity.start, so the page is built from exactly the
        // Intent that start() creates.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDetailActivity.start(host, video);
        controller = Robolectric.buildActivity(VideoDetailActivity.class, started(host)).setup();
        a = controller.get();
        // header + comments (or the empty row) + load-more footer
        int rows = 2 + Math.max(comments, 1);
        // With comments == 0, rows is 3, the same as for one comment; the view type check on
        // position 1 tells the empty list apart.
        waitFor("comments", () -> list().getAdapter().getItemCount() == rows
                && (comments > 0 || list().getAdapter().getItemViewType(1) == -3));
        // Lay out the window so the rows are bound and row() can find them.
        layout();
    }

    private void close() {
        // Runs the page through to destroy, which panelStopsListeningWhenDestroyed relies on to
        // unregister the panel's listener.
        controller.pause().stop().destroy();
    }

    private RecyclerView list() {
        return a.findViewById(R.id.rv_comment);
    }

    private Fragment panel() {
        // Searches the page's fragments for the reply panel; returns null when no comment tap has
        // added one.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoReplyFragment) {
                return f;
            }
        }
        return null;
    }

    private RecyclerView panelList() {
        // Runs pending main-thread work first so a panel added by a tap is in the fragment
        // manager, then lays out so its rows are bound.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("reply panel", panel());
        layout();
        return panel().getView().findViewById(R.id.rv_reply);
    }

    /** The reply panel's list once it holds this many rows (header + replies + footer). */
    private RecyclerView panelList(int rows) {
        // Polls until the panel's list has that many rows and the panel is visible, so a hidden
        // panel still holding an old count doesn't pass.
        waitFor("replies", () -> panelList().getAdapter().getItemCount() == rows && panel().isVisible());
        return panelList();
    }

    private void assertPanelClosed() {
        // Gives the close 300 ms before checking that the panel is hidden and fl_content is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(panel().isHidden());
        assertEquals(View.GONE, a.findViewById(R.id.fl_content).getVisibility());
    }

    private void layout() {
        View decor = a.getWindow().getDecorView();
        // Measures the whole window at the display size set by @Config; the 2400dp height keeps
        // every row of these short lists on screen, so all of them get view holders.
        int w = decor.getResources().getDisplayMetrics().widthPixels, h = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
    }

    private void scrollToEnd(RecyclerView rv) {
        // Scrolling to the last position brings the load-more footer into the layout, which is
        // what asks for the next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout();
    }

    /** A tap, half a second after the last one (ClickUtil drops taps closer together). */
    private void click(View v) {
        // Idles 600 ms first to keep this tap apart from the previous one, then runs whatever the
        // click posted so the caller sees its effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String text) {
        ((EditText) a.findViewById(R.id.et_input)).setText(text);
        // Goes through the send button, so the same tap spacing applies.
        click(a.findViewById(R.id.btn_send));
    }

    /** Waits until no request is in flight and its reply has reached the main thread. */
    private static void settle() {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Both counts must be zero, because a call still waiting in the queue has not started yet.
        waitFor("requests done", () -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
        // Idling after the network settles runs the callbacks that were posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // Fails when no view holder is bound at that position, for example when the list was not
        // laid out after a change.
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    private static String content(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // Returns null instead of failing, so waitFor can poll before the row exists.
        return h == null ? null : ((TextView) h.itemView.findViewById(R.id.tv_content)).getText().toString();
    }

    private static String reply(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.tv_reply)).getText().toString();
    }

    private LinearLayout replies(int position) {
        return row(list(), position).findViewById(R.id.ll_reply);
    }

    private static void assertReplies(LinearLayout box, String author, String... lines) {
        // author only labels failure messages, together with the index of the line that differed.
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(lines.length, box.getChildCount());
        for (int i = 0; i < lines.length; i++) {
            assertEquals(author + " #" + i, lines[i], ((TextView) box.getChildAt(i)).getText().toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listeners(int event) throws Exception {
        // Reads EventManager's private listeners map, keyed by event number, through reflection;
        // an event with no entry gives an empty list.
        Field f = EventManager.class.getDeclaredField("listeners");
        f.setAccessible(true);
        List<Object> l = ((Map<Integer, List<Object>>) f.get(EventManager.ins())).get(event);
        return l == null ? Collections.emptyList() : l;
    }
}
