/*
 * Process-wide event bus keyed by integer code. registListener and removeListener edit per-code
 * listener lists under a lock on the map. sendEvent runs dispatch either directly or through a
 * main-looper Handler, and dispatch walks the code's list without holding the lock.
 */
package com.aldano.library.runtime.event;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 功能：事件分发（sendEvent发送，EventListener接收）
 * <p>
 * Listeners run on the main thread: at once when the event is sent from the main thread (the
 * sender, if registered, is called too), posted to the main looper otherwise. A listener is
 * registered at most once per code. Listeners may register or remove listeners while an event is
 * dispatched: a listener removed during the dispatch is not called any more, one added during it
 * gets the next event.
 */
public class EventManager {
    private static final EventManager instance = new EventManager();

    /**
     * Lists are created lazily per code and are never removed from the map, even when emptied.
     */
    private final Map<Integer, List<EventListener>> listeners = new HashMap<Integer, List<EventListener>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private EventManager() {
    }

    public static EventManager ins() {
        return instance;
    }

    public void registListener(int code, EventListener listener) {
        // A null listener is ignored.
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            List<EventListener> list = listeners.get(code);
            if (list == null) {
                // CopyOnWriteArrayList lets dispatch iterate without the lock while other calls
                // add or remove entries; its iterator sees the list as it was when iteration
                // began.
                list = new CopyOnWriteArrayList<EventListener>();
                listeners.put(code, list);
            }
            // The duplicate check makes registering twice harmless, and one removeListener then
            // fully unregisters.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeListener(int code, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(code);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public void sendEvent(final int code, final int arg1, final int arg2, final Object obj) {
        // On the main thread dispatch is synchronous, so sendEvent returns only after every
        // listener ran.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(code, arg1, arg2, obj);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(code, arg1, arg2, obj);
                }
            });
        }
    }

    private void dispatch(int code, int arg1, int arg2, Object obj) {
        List<EventListener> list;
        synchronized (listeners) {
            list = listeners.get(code);
        }
        // No listener has ever registered for this code.
        if (list == null) {
            return;
        }
        // Iterates over a snapshot; the contains check skips listeners removed meanwhile.
        for (EventListener listener : list) {
            if (list.contains(listener)) {
                listener.handleMessage(code, arg1, arg2, obj);
            }
        }
    }
}
