/*
 * Mutable post with a title, body text and a list of ImageInfo images, each of which can be set
 * and read.
 */
package com.aldano.gamevideo.server.entry;

import java.util.List;

/**
 * 社区帖子
 */
public class Community {

    private String title;
    private String content;
    private List<ImageInfo> imageList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ImageInfo> getImageList() {
        return imageList;
    }

    /**
     * Stores the given list by reference, so later changes to it show through getImageList.
     */
    public void setImageList(List<ImageInfo> imageList) {
        this.imageList = imageList;
    }
}
