// Stand-in for the Tencent IM presentation layer's MessageEvent: the one Observable that hands
// each new IM message (TIMConversation.sendMessage posts them here) to its observers.
package com.tencent.qcloud.presentation.event;

import com.tencent.TIMMessage;

import java.util.Observable;

public class MessageEvent extends Observable {

    private static MessageEvent instance;

    private MessageEvent() {
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }

    /** Notifies the observers with the message (null asks them to refresh). */
    public void onNewMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }

    /** Retires this instance (at logout): its observers get no more messages, and the next
     * getInstance makes a new one. */
    public void clear() {
        synchronized (MessageEvent.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
