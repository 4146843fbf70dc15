package com.bramerel.positioning;

/**
 * Parameters of the outdoor horizontal floor-change detection with a fixed wifi locate retry interval.
 */
public final class FloorChangeDetectorParams {
    public final long doubleCheckDurationMs = 10000L;

    public static void noop() {}

    /**
     * Has no fields, so all instances are equal and share one hash. The retry interval is the
     * constant 10000 in both hashCode and toString.
     */
    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FloorChangeDetectorParams)) return false;
        return true;
    }

    @Override public int hashCode() {
        return Long.hashCode(10000L);
    }

    @Override public String toString() {
        return "OutdoorHorizontalFloorChangeDetectorParams(wifiLocateRetryInterval=" + 10000L + ")";
    }
}
