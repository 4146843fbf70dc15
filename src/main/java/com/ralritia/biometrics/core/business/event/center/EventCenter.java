/*
 * Broadcasts EventModel objects from any thread to EventListener objects on the Android main
 * thread. addEventListener() and removeEventListener() only record the listener in pending lists.
 * send() merges those lists into the active list, applying adds before removes, and then posts a
 * Message carrying the model to a main-looper Handler, which calls each non-null active listener.
 * The listeners reached are those active when the message is handled, not when it was posted.
 */
package com.ralritia.biometrics.core.business.event.center;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventCenter implements IEventListenerHandle {
    private static EventCenter eventCenter = new EventCenter();
    private final List<EventListener> tempAddEventListenerList = new ArrayList<>();
    private final List<EventListener> eventListenerList = new ArrayList<>();
    private final List<EventListener> tempRemovedEventListenerList = new ArrayList<>();
    private final UIEventHandler uiEventHandler = new UIEventHandler();

    private class UIEventHandler extends Handler {
        UIEventHandler() {
            // Binding to the main looper makes every onReceiveEventMessage call run on the UI
            // thread, whichever thread called send().
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            List<EventListener> newEventListener;
            synchronized (eventListenerList) {
                // Copying under the lock lets send() or clearEventListener() change the active
                // list while listeners are running, without a ConcurrentModificationException in
                // the loop below.
                newEventListener = new ArrayList<>(eventListenerList);
            }

            for (EventListener eventListener : newEventListener) {
                if (eventListener != null) {
                    eventListener.onReceiveEventMessage(msg);
                }

            }
        }
    }

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        if (eventCenter == null)
            eventCenter = new EventCenter();
        return eventCenter;
    }

    @Override
    public boolean addEventListener(EventListener listener) {
        boolean ret = false;
        synchronized (tempRemovedEventListenerList) {
            // Cancels any pending removal first, so remove-then-add before the next send() keeps
            // the listener. It returns false when the listener is already active or pending, even
            // though that cancellation still happened.
            tempRemovedEventListenerList.remove(listener);
        }
        synchronized (eventListenerList) {
            synchronized (tempAddEventListenerList) {
                if (!tempAddEventListenerList.contains(listener) && !eventListenerList.contains(listener)) {
                    tempAddEventListenerList.add(listener);
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public void clearEventListener() {
        synchronized (tempAddEventListenerList) {
            tempAddEventListenerList.clear();
        }
        synchronized (eventListenerList) {
            eventListenerList.clear();
        }
        synchronized (tempRemovedEventListenerList) {
            tempRemovedEventListenerList.clear();
        }
    }

    @Override
    public void removeEventListener(EventListener listener) {
        synchronized (tempRemovedEventListenerList) {
            if (!tempRemovedEventListenerList.contains(listener)) {
                tempRemovedEventListenerList.add(listener);
            }
        }
    }

    public void send(EventModel eventModel) {
        // Nested locks here and in addEventListener always take eventListenerList first; keep that
        // order if more locking is added, to avoid deadlock. Because adds merge before removes, an
        // add followed by a remove between two sends leaves the listener absent.
        synchronized (eventListenerList) {
            synchronized (tempAddEventListenerList) {
                if (!tempAddEventListenerList.isEmpty()) {
                    eventListenerList.addAll(tempAddEventListenerList);
                    tempAddEventListenerList.clear();
                }
            }
        }

        synchronized (eventListenerList) {
            synchronized (tempRemovedEventListenerList) {
                if (!tempRemovedEventListenerList.isEmpty()) {
                    eventListenerList.removeAll(tempRemovedEventListenerList);
                    tempRemovedEventListenerList.clear();
                }
            }
        }

        Message msg = Message.obtain();
        msg.obj = eventModel;
        uiEventHandler.sendMessage(msg);
    }
}
