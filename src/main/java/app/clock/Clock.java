package app.clock;

/**
 * A source of the current time: wall time and time since boot, in milliseconds.
 */
public interface Clock {
    long wallTimeMillis();

    long elapsedRealtimeMillis();
}
