/*
 * One filter row holding a name and a list of selectable Tags. Each Tag has an id, a label and a
 * checked flag that code can toggle. Only the tag list and the tags' own fields are exposed
 * through getters.
 */
package com.aldano.gamevideo.server.entry;

import java.util.List;

/**
 * 视频筛选条件（一行标签）
 */
public class VideoFilter {

    private String name;
    private List<Tag> tagList;

    public List<Tag> getTagList() {
        return tagList;
    }

    public static class Tag {
        private int tagId;
        private String name;
        private boolean checked;

        public int getTagId() {
            return tagId;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
