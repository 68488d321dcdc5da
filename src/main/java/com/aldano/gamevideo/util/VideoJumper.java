package com.aldano.gamevideo.util;

import android.content.Context;

import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.VideoDetailActivity;

import org.json.JSONObject;

public class VideoJumper {


    /**
     * Only type 10 opens a video detail page; other types are ignored. A missing "type" or
     * malformed JSON is caught and only logged.
     */
    public static void openVideoFromJson(Context context, String jsonStr)
    {
        try {
            final JSONObject json = new JSONObject(jsonStr);
            switch (json.getInt("type")) {
                case 10:
                    Video video = new Video();
                    // A missing "vid" becomes 0.
                    video.setVid(json.optInt("vid"));
                    VideoDetailActivity.start(context, video);
                    break;
                default:

                    break;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

}
