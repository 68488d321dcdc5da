/*
 * Stand-in for OkGo's CacheMode (com.lzy.okgo.cache.CacheMode), which is not served: the two
 * modes the app passes to HttpUtils.
 */
package com.lzy.okgo.cache;

/**
 * OkGo's enum has more modes.
 */
public enum CacheMode {
    /** Network only. */
    DEFAULT,
    /** A cached reply first (when there is one), then the network reply. */
    FIRST_CACHE_THEN_REQUEST
}
