/*
 * Mutable holder for a timestamp, a count and a listener list, each field volatile for
 * cross-thread visibility.
 */
package com.bramerel.positioning;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerState {
    public volatile long timestamp;
    public volatile int count;

    public volatile CopyOnWriteArrayList<SensorListener> listeners = new CopyOnWriteArrayList<>();
}
