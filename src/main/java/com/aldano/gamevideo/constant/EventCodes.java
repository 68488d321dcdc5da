/*
 * Integer ids for app-wide events, matched by handlers on this number alone, so every value must
 * stay unique. Values are grouped by their leading hex digit: account and device events in 0x1xxx,
 * category and follow in 0x2xxx, video and comment in 0x3xxx, and search in 0x4xxx.
 */
package com.aldano.gamevideo.constant;

/**
 * 说明：事件编号（通过sendEvent发送，eventhandler接收事件）
 */
public class EventCodes {
	public final static int EVENT_LOGIN = 0x1001;
	/**
	 * UserManager.logout sends this while the old user is still set.
	 */
	public final static int EVENT_LOGOUT = 0x1002;
	/**
	 * UserManager.refreshUserInfo sends this after saving the fetched user.
	 */
	public final static int EVENT_USER_INFO_CHANGED = 0x1003;
	public final static int EVENT_PHOTO_PICKED = 0x1004;
	public final static int EVENT_NETWORK_CHANGED = 0x1005;
	public final static int EVENT_VOLUME_CHANGED = 0x1006;
	public final static int EVENT_CATEGORY_CHANGED = 0x2001;
	public final static int EVENT_FOLLOW_CHANGED = 0x2002;
	public final static int EVENT_VIDEO_DETAIL_LOADED = 0x3001;
	public final static int EVENT_CONTINUE_PLAY = 0x3002;
	public final static int EVENT_HISTORY_CHANGED = 0x3003;
	public final static int EVENT_COLLECTION_CHANGED = 0x3004;
	public final static int EVENT_FILTER_TAG_CHANGED = 0x3005;
	public final static int EVENT_COMMENT_CHANGED = 0x3006;
	public final static int EVENT_HIDE_VIDEO_FRAGMENT = 0x3007;
	public final static int EVENT_HIDE_REPLY_FRAGMENT = 0x3008;
	public final static int EVENT_REPLY_TO_REPLY = 0x3009;
	public final static int EVENT_REPLY_SENT = 0x3010;
	public final static int EVENT_SHOW_REPORT = 0x3011;
	public final static int EVENT_SEARCH_KEYWORD = 0x4001;
	public final static int EVENT_SEARCH_HISTORY_CHANGED = 0x4002;
}
