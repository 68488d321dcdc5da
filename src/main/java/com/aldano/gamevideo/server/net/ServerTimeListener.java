/*
 * Callback for the outcome of a server time request.
 */
package com.aldano.gamevideo.server.net;

public interface ServerTimeListener {
    public void onSuccess(String time);
    public void onFalied();
}
