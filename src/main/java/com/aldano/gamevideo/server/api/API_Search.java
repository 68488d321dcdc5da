/*
 * Builds the home-screen video search and hot-word requests as GET calls through HttpUtils. Each
 * call first turns its endpoint path into a full URL with getRealUrl, based on the app's current
 * network host. A single instance is created lazily by ins, and results come back only through the
 * supplied ResponseCallback.
 */
package com.aldano.gamevideo.server.api;

import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.server.net.HttpMethod;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.library.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class API_Search {

    public static final String GET_HOT_WORD="/api/hotKey";
    public static final String SEARCH="video/search";

    private static API_Search api=null;

    private static final String API_SEARCH_SCHEME = "search/";

    private API_Search(){

    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static API_Search ins(){
        if(api==null){
            api=new API_Search();
        }
        return  api;
    }

    /**
     * Prepends the base address chosen by GameVideoApp.networkHost to url. For example, SEARCH
     * under PUBLISH becomes the publish base followed by video/search. A host value matching none
     * of the three cases returns the empty string assigned before the switch.
     */
    public String getRealUrl(String url){
        String realUrl;
        realUrl="";
        switch (GameVideoApp.networkHost){
            case DEVELOP:
                realUrl="http://192.168.1.68:8080/gamevideo_api/"+url;
                break;
            case DEBUG:
                realUrl="http://192.168.1.207:8080/es/"+url;
                break;
            case PUBLISH:
                realUrl="http://gvs.example/"+url;
                break;
        }
        return realUrl;
    }

    /**
     * 主页搜索视频
     * @param tag
     * @param searchContent
     * @param start
     * @param rows
     * @param mCallback
     */
    public void search(String tag,String searchContent,int start,int rows,ResponseCallback mCallback){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("searchContent", searchContent);
        params.put("start", start);
        params.put("rows", rows);
        // Sent as GET to the fully built URL, with false for the boolean argument that the other
        // API classes here pass as true; tag is passed through unchanged.
        HttpUtils.ins().connected(HttpMethod.GET, getRealUrl(SEARCH), tag, params, CacheMode.DEFAULT, false, mCallback);
    }

    /**
     * 热门词汇
     * @param tag
     * @param mCallback
     */
    public void getHotWord(String tag,ResponseCallback mCallback){
        Map<String, Object> params = new HashMap<String, Object>();
        // The map stays empty, so this request adds no parameters of its own.
        HttpUtils.ins().connected(HttpMethod.GET, getRealUrl(GET_HOT_WORD), tag, params, CacheMode.DEFAULT, false, mCallback);
    }

}
