/*
 * Holds one video section (its navi id, name, title and videos) as a serializable bean, and can
 * fill itself from a server JSON object whose "videoList" entries are each mapped onto Video with
 * Gson.
 */
package com.aldano.gamevideo.server.entry;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频分区实体类
 */
public class VideoArea implements Serializable {

    private static final long serialVersionUID = -2528533234119888409L;
    private int naviId;
    private String name;
    private String title;
    private List<Video> videoData;

    public int getNaviId() {
        return naviId;
    }

    public void setNaviId(int naviId) {
        this.naviId = naviId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Video> getVideoData() {
        return videoData;
    }

    public void setVideoData(List<Video> videoData) {
        this.videoData = videoData;
    }

    public VideoArea() {

    }

    /**
     * A null object leaves every field at its default; missing keys give 0 for naviId and an empty
     * string for name and title, as org.json's opt methods do.
     */
    public VideoArea(JSONObject obj) {
        if (obj != null) {
            naviId = obj.optInt("naviId");
            name = obj.optString("name");
            title = obj.optString("title");
            JSONArray array = obj.optJSONArray("videoList");
            // videoData stays null, not an empty list, when "videoList" is absent, not an array,
            // or empty.
            if (array != null && array.length() > 0) {
                videoData = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Each entry is turned back into JSON text and handed to Gson, which fills
                    // Video's fields from the matching keys.
                    Video video = new Gson().fromJson(array.optJSONObject(i)
                            .toString(), Video.class);
                    videoData.add(video);
                }
            }
        }
    }


}
