/*
 * Starts local HTTP servers that each answer every request with one fixed JSON body, posts to them
 * through HttpUtils.ins().connected and checks what reached a Recorder callback. The first server
 * sends code 200 with a data object, and the second sends an error code with an empty data object.
 * Each reply must arrive exactly once and on the main looper's thread. Both servers are stopped in
 * finally, so a failed assertion does not leave their ports bound.
 */
package com.aldano.gamevideo.server.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.library.net.JsonResponseCallback;
import com.lzy.okgo.cache.CacheMode;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class HttpUtilsTest extends AppTestCase {

    /** What reached the callback: one entry per call, with the thread it ran on. */
    static class Recorder extends JsonResponseCallback {
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public boolean onJsonResponse(JSONObject data, int code, String msg, int x, boolean isCache) {
            // Slots are data, code, msg, isCache and whether this ran on the main thread; the
            // tests read slots 0, 1, 2 and 4, and the int x argument is not recorded.
            calls.add(new Object[]{data, code, msg, isCache, Thread.currentThread() == Looper.getMainLooper().getThread()});
            return false;
        }
    }

    private HttpServer serve(String body) throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back with
        // getAddress().getPort(); a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count: "用户不存在" is 5
            // characters but 15 bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private Recorder call(String url, CacheMode mode) {
        Recorder r = new Recorder();
        Map<String, Object> params = new HashMap<>();
        params.put("a", 1);
        HttpUtils.ins().connected(HttpMethod.POST, url, "test", params, mode, false, r);
        return r;
    }

    private static void settle(Recorder r, int calls) throws InterruptedException {
        waitFor("reply", () -> r.calls.size() >= calls);
        // The pause gives a second, duplicate delivery time to arrive before the count is
        // compared, so a callback that fires twice fails the assertion below.
        Thread.sleep(200);
        waitFor("no more replies", () -> true);
        assertEquals(calls, r.calls.size());
    }

    @Test
    public void envelopeIsUnwrappedOnceOnTheMainThread() throws Exception {
        HttpServer ok = serve("{\"code\":200,\"msg\":\"ok\",\"data\":{\"n\":7}}");
        HttpServer bad = serve("{\"code\":1003,\"msg\":\"用户不存在\",\"data\":{}}");
        try {
            Recorder r = call("http://127.0.0.1:" + ok.getAddress().getPort() + "/x", CacheMode.DEFAULT);
            settle(r, 1);
            // The server's data object {"n":7} arrives as the data argument.
            assertEquals(7, ((JSONObject) r.calls.get(0)[0]).getInt("n"));
            assertEquals(200, r.calls.get(0)[1]);
            assertSame(Boolean.TRUE, r.calls.get(0)[4]);

            r = call("http://127.0.0.1:" + bad.getAddress().getPort() + "/x", CacheMode.DEFAULT);
            settle(r, 1);
            // For a non-200 code the data slot holds null, while the server's code and msg are
            // passed through unchanged.
            assertNull(r.calls.get(0)[0]);
            assertEquals(1003, r.calls.get(0)[1]);
            assertEquals("用户不存在", r.calls.get(0)[2]);
            assertSame(Boolean.TRUE, r.calls.get(0)[4]);
        } finally {
            ok.stop(0);
            bad.stop(0);
        }
    }
}
