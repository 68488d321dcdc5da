/*
 * Read-only carousel entry: a kind code, a value interpreted by that kind, and an image address.
 */
package com.aldano.gamevideo.server.entry;

/**
 * 轮播图实体类
 */
public class Banner {

    private int btype;//1视频 2H5页面
    private String bvalue;//视频id或网页地址
    private String imgUrl;

    public int getBtype() {
        return btype;
    }

    public String getBvalue() {
        return bvalue;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
