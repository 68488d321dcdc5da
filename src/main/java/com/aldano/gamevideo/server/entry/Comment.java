/*
 * Holds one comment and its list of replies as Serializable records with fixed serialVersionUIDs.
 * Everything is read through getters. Only goodNum and goodStatus have setters, so those two are
 * the only values code can change once the object exists. The like state is kept as an int and
 * turned into a boolean by isPraise.
 */
package com.aldano.gamevideo.server.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 评论实体类
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;
    private int commentId;
    private String uid;
    private String nickname;
    private String headpic;
    private String content;
    private long ctime;
    private int goodNum;
    private int goodStatus;//是否点赞 0否 1是
    private int replyNum;
    /**
     * The getter hands out this list itself, not a copy.
     */
    private List<CommentReplyListEntity> commentReplyList;

    public int getCommentId() {
        return commentId;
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

    public String getContent() {
        return content;
    }

    public long getCtime() {
        return ctime;
    }

    public int getGoodNum() {
        return goodNum;
    }

    /**
     * Does not touch goodStatus, so a caller that changes the like state must update both fields
     * itself.
     */
    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    /**
     * Only a status of exactly 1 counts as liked; 0, 2 or any other value returns false.
     */
    public boolean isPraise() {
        return goodStatus == 1;
    }

    public void setGoodStatus(int goodStatus) {
        this.goodStatus = goodStatus;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public List<CommentReplyListEntity> getCommentReplyList() {
        return commentReplyList;
    }

    /**
     * 评论的回复
     */
    public static class CommentReplyListEntity implements Serializable {

        private static final long serialVersionUID = 1L;
        private int commentId;
        private String uid;
        private String nickname;
        private String toUid;
        private String toNickname;
        private String content;

        public int getCommentId() {
            return commentId;
        }

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getToUid() {
            return toUid;
        }

        public String getToNickname() {
            return toNickname;
        }

        public String getContent() {
            return content;
        }
    }
}
