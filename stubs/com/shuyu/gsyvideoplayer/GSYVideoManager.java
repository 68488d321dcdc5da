/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer), which is not served:
 * knows the current player (the one that last ran startPlayLogic, until it is released) and
 * answers for it. With no current player: play position -1, play tag "", media player position 0
 * and not playing.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class GSYVideoManager {
    private static GSYVideoManager videoManager;

    private GSYVideoPlayer currentPlayer;
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * What the app reads of the playing media: position in ms and whether it plays.
     */
    public class MediaPlayer {
        public long getCurrentPosition() {
            return currentPlayer == null ? 0 : currentPlayer.getCurrentPositionWhenPlaying();
        }

        public boolean isPlaying() {
            return currentPlayer != null && currentPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING;
        }
    }

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** Pauses the current player (host activity paused). */
    public static void onPause() {
        GSYVideoPlayer player = instance().currentPlayer;
        if (player != null) player.onVideoPause();
    }

    /** Resumes the current player if onPause paused it. */
    public static void onResume() {
        GSYVideoPlayer player = instance().currentPlayer;
        if (player != null) player.onVideoResume();
    }

    /** Play position given to the current player's builder; -1 without one. */
    public int getPlayPosition() {
        return currentPlayer == null ? -1 : currentPlayer.getPlayPosition();
    }

    /** Play tag given to the current player's builder; "" without one. */
    public String getPlayTag() {
        return currentPlayer == null ? "" : currentPlayer.getPlayTag();
    }

    /** Nothing is loaded, so there is nothing to time out: the values are not used. */
    public void setTimeOut(int timeOut, boolean needReconnect) {
    }

    /**
     * Returns this inner view over currentPlayer, whereas the library hands out its actual
     * decoding media player.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** For the players: the current player, or null. */
    public GSYVideoPlayer currentPlayer() {
        return currentPlayer;
    }

    /** For the players: set by startPlayLogic, cleared (null) by release. */
    public void setCurrentPlayer(GSYVideoPlayer player) {
        currentPlayer = player;
    }
}
