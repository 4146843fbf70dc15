/*
 * Reads the boot-relative nanosecond clock and shifts a millisecond wall time back by an
 * elapsed-nanosecond gap.
 */
package com.bramerel.positioning;

import android.os.SystemClock;

public abstract class ElapsedTime {
    public static final long nowNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }

    /**
     * Subtracts the nanosecond gap between tick and nanos, converted to milliseconds; for example,
     * wallTime 10000, tick 5000000000 and nanos 3000000000 give 10000 - 2000 = 8000.
     */
    public static final long rewindMillis(long wallTime, long tick, long nanos) {
        return wallTime - (tick - nanos) / 1000000;
    }
}
