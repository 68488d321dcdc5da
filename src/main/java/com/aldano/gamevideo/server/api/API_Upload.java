/*
 * Requests an upload token for a storage path by posting to upload/upload_token through HttpUtils.
 * The single instance is created lazily inside a synchronized ins.
 */
package com.aldano.gamevideo.server.api;

import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.server.net.HttpMethod;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.library.net.JsonResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class API_Upload {

    public static final String UPLOAD_TOKEN="upload_token";

    public static final String UPLOAD="upload/";

    private static API_Upload api=null;

    private API_Upload (){

    }

    public synchronized static API_Upload ins(){
        if(api==null){
            api=new API_Upload();
        }
        return  api;
    }

    /**
     * 获取上传token
     * @param tag
     * @param token
     * @param path 上传路径
     * @param mCallback
     */
    public void getUploadToken(String tag,String token,String path,JsonResponseCallback mCallback){
        Map<String, Object> params = new HashMap<String, Object>();
        // The caller's token is sent under the parameter name key, not token.
        params.put("key", token);
        params.put("path", path);
        // UPLOAD already ends in a slash, so the joined path is upload/upload_token. It is passed
        // relative, unlike API_Search, which builds a full URL.
        HttpUtils.ins().connected(HttpMethod.POST, UPLOAD + UPLOAD_TOKEN, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

}
