/*
 * Stand-in for UMeng share's BaseMediaObject (com.umeng.socialize.media), which is not served:
 * what every shared item carries besides its own content.
 */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    String title;
    String description;
    UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public UMImage getThumbImage() {
        return thumb;
    }

    /** The address of what is shared. */
    public abstract String toUrl();
}
