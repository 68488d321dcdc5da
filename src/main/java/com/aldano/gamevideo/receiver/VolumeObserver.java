/*
 * Sends the current music-stream volume to EventManager whenever the watched content changes, so
 * listeners need not query AudioManager themselves.
 */
package com.aldano.gamevideo.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.runtime.event.EventManager;

/**
 * 系统设置变化时读取媒体音量，以事件EVENT_VOLUME_CHANGED发送（obj为Integer音量）
 */
public class VolumeObserver extends ContentObserver {

    private AudioManager audioManager;

    public VolumeObserver(Context context, Handler handler) {
        super(handler);
        // Using the application context keeps the observer from holding on to the given context.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Reads the absolute level, not a change, and sends it on every onChange, so repeated
        // events may carry the same value.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        EventManager.ins().sendEvent(EventCodes.EVENT_VOLUME_CHANGED, 0, 0, Integer.valueOf(volume));
    }
}
