/*
 * Callback for EventManager; receives the event code, two ints and an object payload.
 */
package com.aldano.library.runtime.event;

/**
 * 功能：事件监听，事件编号见EventCodes
 */
public interface EventListener {
    void handleMessage(int code, int arg1, int arg2, Object obj);
}
