/*
 * Holds one compile-time string constant in a nested holder class; the two literals are joined
 * into a single value when compiled.
 */
package com.aldano.gamevideo;

public final class Constants {
    public static final class PushPermission {
        public static final String PUSH_PERMISSION
                = "baidu.push.permission.WRITE_PUSHINFOPROVIDER."
                + "com.aldano.gamevideo";
    }
}
