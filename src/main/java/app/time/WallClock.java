package app.time;

import android.os.SystemClock;

import app.clock.Clock;

/**
 * A {@link Clock} implementation that reflects the
 * current system state. See {@link java.lang.System#currentTimeMillis()} and
 * {@link android.os.SystemClock#elapsedRealtime()} for details on guarantees.
 */
public final class WallClock implements Clock {
    @Override
    public long wallTimeMillis() {
        return System.currentTimeMillis();
    }
    /**
     * Wall time can jump when the device clock is changed, while elapsed realtime keeps counting
     * monotonically.
     */
    @Override
    public long elapsedRealtimeMillis() {
        return SystemClock.elapsedRealtime();
    }
}
