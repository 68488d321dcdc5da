/*
 * Stand-in for OkGo's SPCookieStore (com.lzy.okgo.cookie.store.SPCookieStore), which is not
 * served: keeps cookies in SharedPreferences, one entry per cookie domain holding the cookies in
 * Set-Cookie form, one a line, so they outlive the process.
 */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore {
    private static final String PREFS_NAME = "okgo_cookie";

    private final SharedPreferences prefs;

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A cookie replaces the stored one of the same domain, name and path; an expired one only
     * removes it.
     */
    public synchronized void saveCookie(List<Cookie> cookies) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            List<Cookie> kept = new ArrayList<>();
            for (Cookie old : readDomain(cookie.domain(), now)) {
                if (!old.name().equals(cookie.name()) || !old.path().equals(cookie.path())) {
                    kept.add(old);
                }
            }
            if (cookie.expiresAt() > now) {
                kept.add(cookie);
            }
            StringBuilder lines = new StringBuilder();
            for (Cookie c : kept) {
                lines.append(c.toString()).append('\n');
            }
            // Entries are keyed by the cookie's own domain, whereas OkGo's store keys them by the
            // request's host.
            editor.putString(cookie.domain(), lines.toString());
            // commit before the next cookie of the same domain reads the entry back
            editor.commit();
        }
    }

    /**
     * The unexpired stored cookies that apply to url.
     */
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        long now = System.currentTimeMillis();
        List<Cookie> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            for (Cookie cookie : readDomain(entry.getKey(), now)) {
                // Every stored domain is tested with Cookie.matches, whereas OkGo's store reads
                // only the entry for the url's host.
                if (cookie.matches(url)) result.add(cookie);
            }
        }
        return result;
    }

    private List<Cookie> readDomain(String domain, long now) {
        List<Cookie> cookies = new ArrayList<>();
        String lines = prefs.getString(domain, "");
        if (lines.isEmpty()) return cookies;
        HttpUrl domainUrl = new HttpUrl.Builder().scheme("http").host(domain).build();
        for (String line : lines.split("\n")) {
            Cookie cookie = Cookie.parse(domainUrl, line);
            if (cookie != null && cookie.expiresAt() > now) cookies.add(cookie);
        }
        return cookies;
    }
}
