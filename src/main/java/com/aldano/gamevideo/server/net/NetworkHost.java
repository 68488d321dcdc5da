/*
 * The server environments the app can target.
 */
package com.aldano.gamevideo.server.net;

public enum NetworkHost {

    /**
     * 开发环境
     */
    DEVELOP,
    /**
     * 调试环境
     */
    DEBUG,
    /**
     * 发布版本
     */
    PUBLISH;
}
