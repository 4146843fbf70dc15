package com.bramerel.positioning;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the maximum of the values offered within a period and hands a value out at most once per second.
 */
public final class TimeDebouncer {
    public final AtomicLong lastUpdateMillis = new AtomicLong(0);
    public final AtomicLong value = new AtomicLong(Long.MIN_VALUE);
    public final AtomicLong lastCallMillis = new AtomicLong(0);

    public static long max(long a, long b) {
        return b < a ? a : b;
    }

    /**
     * Offers a new event; returns a value at most once per second and null otherwise,
     * keeping the maximum event in between.
     */
    public Long offer(long event) {
        // The first call (lastUpdateMillis still 0) returns its event at once and opens the
        // window.
        if (lastUpdateMillis.get() == 0L) {
            lastUpdateMillis.set(System.currentTimeMillis());
            lastCallMillis.set(System.currentTimeMillis());
            this.value.set(event);
            return event;
        }
        long currentCall = System.currentTimeMillis();
        long prevCall = lastCallMillis.getAndSet(currentCall);
        // Example: calls at 0 ms (returned), 400 ms (held as the maximum) and 1100 ms. The 1100 ms
        // call returns the held maximum and stores its own event. If the previous call was also
        // over 1000 ms earlier, nothing is held, so the new event is returned.
        if ((currentCall - lastUpdateMillis.get()) > 1000L) {
            lastUpdateMillis.set(currentCall);
            long result;
            if ((currentCall - prevCall) > 1000L) {
                value.set(event);
                result = event;
            } else {
                result = value.getAndSet(event);
            }
            return result;
        }
        final long targetEvent = event;
        // Inside the window only the maximum is kept, and the caller gets null.
        value.updateAndGet(current -> max(targetEvent, current));
        return null;
    }
}
