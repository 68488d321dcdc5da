/*
 * One picked image, known only by its file path; serializable so it can be put in a Bundle or
 * Intent.
 */
package com.aldano.gamevideo.ui.widget.imagepick.bean;

import java.io.Serializable;

/**
 * 一张图片
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String path;
}
