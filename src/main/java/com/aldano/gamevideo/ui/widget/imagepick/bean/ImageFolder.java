/*
 * Groups image items; the list starts empty but is a public, replaceable field.
 */
package com.aldano.gamevideo.ui.widget.imagepick.bean;

import java.util.ArrayList;

/**
 * 图片文件夹
 */
public class ImageFolder {
    public ArrayList<ImageItem> images = new ArrayList<>();
}
