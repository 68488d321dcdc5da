/*
 * Serializable video record that joins descriptive fields (counts, author, tags, and int status
 * codes for like, collect and follow) with fields used locally for selection and watch history.
 * Each status code is turned into a boolean by an is- method that accepts only the value 1. Counts
 * and statuses are separate fields, so changing one never updates the other. ctime, the author
 * fields, tags and vdesc are read-only, and nearly everything else has a setter.
 */
package com.aldano.gamevideo.server.entry;

import java.io.Serializable;

/**
 * 视频实体类
 */
public class Video implements Serializable {

    private static final long serialVersionUID = 1L;
    private int vid;
    private String title;
    private String harPic;
    private String playUrl;
    /**
     * Its unit is not stated here, unlike position, which is in milliseconds, so check callers
     * before comparing the two.
     */
    private int duration;
    private int playNum;
    private int goodNum;
    private int commentNum;
    private long ctime;
    private String uid;
    private String nickname;
    private String headpic;
    private String tags;
    private String vdesc;
    private int goodStatus;//是否点赞 0否 1是
    private int collectStatus;//是否收藏 0否 1是
    private int focusStatus;//是否关注作者 0否 1是
    private int fraction;//已观看百分比

    // 以下为本地字段
    private boolean checked;
    private long time;//观看时间 ms
    private int position;//播放位置 ms
    private String datetime;//历史记录分组日期

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHarPic() {
        return harPic;
    }

    public void setHarPic(String harPic) {
        this.harPic = harPic;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public long getCtime() {
        return ctime;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getTags() {
        return tags;
    }

    public String getVdesc() {
        return vdesc;
    }

    /**
     * True only for goodStatus 1. setGoodStatus does not change goodNum, so keep both in step when
     * a like is toggled.
     */
    public boolean isPraise() {
        return goodStatus == 1;
    }

    public void setGoodStatus(int goodStatus) {
        this.goodStatus = goodStatus;
    }

    /**
     * True only for collectStatus 1.
     */
    public boolean isCollect() {
        return collectStatus == 1;
    }

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }

    /**
     * True only for focusStatus 1.
     */
    public boolean isFollow() {
        return focusStatus == 1;
    }

    public void setFocusStatus(int focusStatus) {
        this.focusStatus = focusStatus;
    }

    public int getFraction() {
        return fraction;
    }

    public void setFraction(int fraction) {
        this.fraction = fraction;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getTime() {
        return time;
    }

    /**
     * Holds milliseconds per the field note; it is 0 when never set.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDatetime() {
        return datetime;
    }

    /**
     * Group label for history lists, stored as given with no parsing or checking.
     */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
