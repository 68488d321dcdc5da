package com.aldano.gamevideo.umeng;

/**
 * One method delivers the authorised user (open id, nickname, access token, avatar address), and
 * the other delivers a completion message.
 */
public interface UmengShareCallback {
    void onShareDataReady(String openId, String nick, String accessToken, String head);
    void onCompleted(String resultMsg);
}
