/*
 * Serializable user profile. Its follow state is kept as an int and exposed only as the boolean
 * isFollow. Its counts are plain values with setters. joyuid has a getter but no setter, and phone
 * has the reverse, so phone can be written but never read back through this class.
 */
package com.aldano.gamevideo.server.entry;

import java.io.Serializable;

/**
 * 用户实体类
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;
    private String uid;
    private String joyuid;
    private String nickname;
    private String headpic;
    private String des;
    private int sex;//1男 2女
    private String phone;
    private int focusStatus;//是否已关注 0否 1是
    private int attentionNum;
    private int videoNum;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJoyuid() {
        return joyuid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Only focusStatus 1 counts as followed; 0 and any other value give false.
     */
    public boolean isFollow() {
        return focusStatus == 1;
    }

    public void setFocusStatus(int focusStatus) {
        this.focusStatus = focusStatus;
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    /**
     * Independent of focusStatus: changing the follow state never adjusts this count here.
     */
    public void setAttentionNum(int attentionNum) {
        this.attentionNum = attentionNum;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }
}
