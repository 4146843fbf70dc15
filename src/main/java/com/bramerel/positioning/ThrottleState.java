/*
 * A task's last emission time and running count, both starting at zero.
 */
package com.bramerel.positioning;

import java.util.concurrent.atomic.AtomicLong;

public final class ThrottleState {
    public final AtomicLong lastTimestamp = new AtomicLong(0L);
    public final AtomicLong count = new AtomicLong(0L);
}
