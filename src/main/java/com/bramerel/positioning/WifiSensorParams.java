/*
 * Wi-Fi scan parameters held as constants: only defaultInterval is a field, while waitTime 120000
 * and maxScanQuota 4 exist only as literals. Every instance is equal to every other and has the
 * same hash.
 */
package com.bramerel.positioning;

/**
 * Parameters for the Wi-Fi sensor.
 */
public final class WifiSensorParams {
    /**
     * Same value that toString reports as scanInterval.
     */
    public final long defaultInterval = 30000L;

    public static void reset() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WifiSensorParams)) return false;
        // There is no per-instance state, so any WifiSensorParams is equal.
        return true;
    }

    @Override
    public final int hashCode() {
        // Built only from the literals 30000, 120000 and 4, so every instance hashes alike, as
        // equals requires.
        int result = HashUtils.hashCombine(120000L, Long.hashCode(30000L) * 31, 31);
        return Integer.hashCode(4) + result;
    }

    @Override
    public final String toString() {
        return "WifiSensorParams(scanInterval=" + 30000L + ", waitTime=" + 120000L + ", maxScanQuota=" + 4 + ")";
    }
}
