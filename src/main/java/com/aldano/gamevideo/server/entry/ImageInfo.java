/*
 * Serializable image record: a big-image address with a getter and setter, and four public int
 * fields for the on-screen view's size and position.
 */
package com.aldano.gamevideo.server.entry;

import java.io.Serializable;

/**
 * 预览图片信息，带点击位置用于进出动画
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String bigImageUrl;
    public int imageViewWidth;
    public int imageViewHeight;
    public int imageViewX;
    public int imageViewY;

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
