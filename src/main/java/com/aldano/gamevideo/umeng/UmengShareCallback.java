package com.aldano.gamevideo.umeng;

/**
 * One method delivers the share fields, and the other delivers a completion message.
 */
public interface UmengShareCallback {
    void onShareDataReady(String tilte, String desc, String linkImageUrl, String targetUrl);
    void onCompleted(String resultMsg);
}
