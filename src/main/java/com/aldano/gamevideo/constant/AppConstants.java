/*
 * Shared constants used across screens: string keys for Intent extras and stored values, request
 * codes, image output settings, and small type and state numbers, with no logic of their own.
 */
package com.aldano.gamevideo.constant;

public class AppConstants {

    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_SHARE_URL = "share_url";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_VIDEO_OBJECT = "video_object";
    public static final String KEY_COMMENT_OBJECT = "comment_object";
    public static final String KEY_PHONE_NUM = "phone_num";
    public static final String KEY_PHONE_SMSCODE = "phone_smscode";
    public static final String KEY_IMAGE_PICK_PATH = "image_pick_path";
    public static final int IMAGE_WIDTH = 360;
    public static final int IMAGE_QUALITY = 100;
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_TYPE = "type";
    public static final String KEY_RESULT_CODE = "result_code";
    public static final String KEY_GAME_OBJ = "game_obj";
    public static final String KEY_USER_OBJ = "user_obj";
    public static final String WX_SECRET = "YOUR_WX_SECRET";
    public static final String SCHEME_HTTP = "http";
    public static final String HTTP_CACHE_KEY = "http_cache";
    public static final String WEB_URL = "web_url";
    /**
     * Same string as KEY_TITLE, so both address one and the same extra inside a Bundle.
     */
    public static final String TITLE_ALT = "title";
    public static final String IS_FROM_PUSH = "isFromPush";
    public static final String THIRD_PLATFORM = "third_platform";

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    public static final int STATE_ONE = 1;
    public static final int STATE_ZERO = 0;
    /**
     * Equal to STATE_ONE, so comparisons cannot tell the two apart.
     */
    public static final int STATE_ONE_ALT = 1;
    public static final int STATE_TWO = 2;
    public static final int TIMEOUT_SECONDS = 60;
    /**
     * These request codes differ from one another and from ImagePicker's 1001 to 1007 range, so
     * one onActivityResult can handle both sets.
     */
    public static final int REQUEST_CODE_LOGIN = 102;
    public static final int REQUEST_CODE_SHARE = 100;
    public static final int REQUEST_CODE_PAY = 103;
    public static final int REQUEST_CODE_BIND = 104;
    public static final int DEFAULT_PAGE = 1;
    public static final String KEY_UID = "uid";
    public static final String KEY_FROM_TYPE = "from_type";
    public static final String KEY_COLUMN_ID = "columnId";
    public static final String KEY_TYPE_ID = "typeId";
    public static final String KEY_SPECIAL_ID = "specialId";
}
