/*
 * Queues (Integer, Long) pairs in arrival order and decides when to flush: on the forced flag, or
 * once the oldest and newest Long values are at least 1000 apart.
 */
package com.bramerel.positioning;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class TimeWindowBuffer {
    
    public final LinkedBlockingQueue<Pair<Integer, Long>> queue;
    
    public final AtomicBoolean forced;
    
    public TimeWindowBuffer() {
        this.queue = new LinkedBlockingQueue<>();
        
        this.forced = new AtomicBoolean(false);
    }
    
    public final boolean shouldFlush() {
        if (forced.get()) {
            return true;
        } else if (!queue.isEmpty()) {
            // Example: Longs of 5000 and 6000 give 1000, so it flushes, while 5999 does not. A
            // single pair always gives 0.
            boolean spanEnough = ((Number) CollectionsKt.last(
                    (Iterable<? extends Pair<Integer, Long>>) queue)
                    .getSecond()).longValue()
                    - ((Number) CollectionsKt.first(
                    (Iterable<? extends Pair<Integer, Long>>) queue)
                    .getSecond()).longValue() >= 1000L;
            return spanEnough;
        } else {
            return false;
        }
    }
}
