/*
 * Sends HTTP requests through the OkHttpClient that OkGo holds, and turns each reply into one
 * main-thread call to ResponseCallback.deliver. connected builds either a GET with query
 * parameters or a form request, may first replay a cached earlier success, and then hands the
 * request to execute. upload builds a multipart request and takes the same path. execute unwraps
 * the outer code/msg/data object through parse and stores successful replies when given a cache
 * key. post is the only place callbacks are dispatched, and it drops the results of calls
 * cancelled through cancelTag.
 */
package com.aldano.gamevideo.server.net;

import android.os.Handler;
import android.os.Looper;

import com.aldano.gamevideo.util.DataCache;
import com.aldano.library.net.ResponseCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求封装，基于OkGo持有的OkHttpClient。
 * 返回的 {"code","msg","data"} 在这里拆开，每次请求在主线程回调一次 deliver，失败也回调（data为null）。
 */
public class HttpUtils {

    /**
     * 网络连接失败
     */
    private static final int CODE_NET_ERROR = -1;
    /**
     * 返回数据无法解析
     */
    private static final int CODE_PARSE_ERROR = -2;

    /**
     * volatile so the double-checked lock in ins publishes a fully built instance.
     */
    private static volatile HttpUtils ins = null;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private HttpUtils() {

    }

    /**
     * Lazy singleton: the lock is taken only while ins is still null, and the second check stops
     * two threads that both saw null from each creating an instance.
     */
    public static HttpUtils ins() {
        if (ins == null) {
            synchronized (HttpUtils.class) {
                if (ins == null) {
                    ins = new HttpUtils();
                }
            }
        }
        return ins;
    }

    /**
     * 发起请求
     *
     * @param method    GET参数拼在地址后，其余以表单提交
     * @param url       relative为true时是相对服务器地址的路径，否则为完整地址
     * @param tag       取消请求用的标记，不会发送
     * @param cacheMode FIRST_CACHE_THEN_REQUEST时先回调上次成功的缓存（isCache为true），再回调网络结果
     */
    public void connected(HttpMethod method, String url, String tag, Map<String, Object> params, CacheMode cacheMode,
                          boolean relative, ResponseCallback callback) {
        // A false return aborts before any cache read or request, and in that case deliver is
        // never called.
        if (!callback.onPreRequest()) {
            return;
        }
        String fullUrl = relative ? ServerAddressManager.getServerStateDomain() + url : url;
        Request.Builder builder = new Request.Builder().tag(tag);
        if (method == HttpMethod.GET) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(fullUrl).newBuilder();
            // params must not be null. valueOf sends null values as empty strings, so {page=1,
            // key=null} gives page=1&key=.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
            }
            builder.url(urlBuilder.build()).get();
        } else {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                body.add(entry.getKey(), valueOf(entry.getValue()));
            }
            builder.url(fullUrl).method(method.name(), body.build());
        }

        // Stays null unless the cache mode asks for caching, which tells execute not to store the
        // reply.
        String cacheKey = null;
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            // 同一请求：方法、地址、参数（按键排序）都相同
            cacheKey = method.name() + " " + fullUrl + " " + new TreeMap<>(params);
            String cached = DataCache.getInstance().readString(cacheKey, false);
            // The stored text starts with its own key and a newline, so an entry written under a
            // different key is ignored rather than replayed. The JSON after that prefix is parsed
            // again.
            if (cached != null && cached.startsWith(cacheKey + "\n")) {
                final JSONObject reply = parse(cached.substring(cacheKey.length() + 1));
                if (reply != null) {
                    // Posted with a null call so it is never dropped as cancelled. It is also
                    // posted before execute, so the main thread delivers it ahead of the network
                    // result.
                    post(null, callback, reply.optJSONObject("data"), 200, reply.optString("msg"), true);
                }
            }
        }
        execute(builder.build(), cacheKey, callback);
    }

    /**
     * 上传文件，文件放在表单的 "file" 字段
     *
     * @param url 相对服务器地址的路径
     */
    public void upload(String url, String tag, File file, ResponseCallback callback) {
        if (!callback.onPreRequest()) {
            return;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().tag(tag)
                .url(ServerAddressManager.getServerStateDomain() + url).post(body).build();
        // No cache key, so uploads never read or write DataCache.
        execute(request, null, callback);
    }

    /**
     * 取消该标记下所有未完成的请求，被取消的请求不再回调
     */
    public void cancelTag(String tag) {
        // This works because connected and upload both put the tag on the Request. Replies that
        // have already arrived still reach post, which then skips them.
        OkGo.getInstance().cancelTag(tag);
    }

    private void execute(Request request, final String cacheKey, final ResponseCallback callback) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(call, callback, null, CODE_NET_ERROR, "网络连接失败，请检查网络", false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text = null;
                try {
                    // A failed body read counts as a network failure. The finally block closes the
                    // response on both paths before parsing begins.
                    text = response.body().string();
                } catch (IOException e) {
                    post(call, callback, null, CODE_NET_ERROR, "网络连接失败，请检查网络", false);
                    return;
                } finally {
                    response.close();
                }
                JSONObject reply = parse(text);
                if (reply == null) {
                    post(call, callback, null, CODE_PARSE_ERROR, "服务器数据异常，请稍后再试", false);
                    return;
                }
                // Any code other than 200 is passed on with null data and the server's msg, so
                // {"code":401,"msg":"m"} delivers (null, 401, "m", false).
                int code = reply.optInt("code");
                if (code == 200) {
                    // Only successful replies are cached. Each is stored as the key, a newline,
                    // then the raw reply text, which is exactly the format connected checks.
                    if (cacheKey != null) {
                        DataCache.getInstance().saveBytes(cacheKey, (cacheKey + "\n" + text).getBytes(), false);
                    }
                    post(call, callback, reply.optJSONObject("data"), code, reply.optString("msg"), false);
                } else {
                    post(call, callback, null, code, reply.optString("msg"), false);
                }
            }
        });
    }

    /**
     * 在主线程回调；请求已被取消时不回调
     */
    private void post(final Call call, final ResponseCallback callback, final JSONObject data, final int code,
                      final String msg, final boolean isCache) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at delivery time, so a cancel made after the reply
                // arrived but before this runs still suppresses it.
                if (call == null || !call.isCanceled()) {
                    callback.deliver(data, code, msg, isCache);
                }
            }
        });
    }

    /**
     * 解析返回的外层 {"code","msg","data"}；不是这种格式时返回null
     */
    private static JSONObject parse(String text) {
        try {
            JSONObject reply = new JSONObject(text);
            // Valid JSON without a code key is treated the same as text that cannot be parsed.
            return reply.has("code") ? reply : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
