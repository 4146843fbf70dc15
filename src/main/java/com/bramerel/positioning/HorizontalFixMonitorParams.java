/*
 * Parameters with no fields: the distance threshold of 85.0 exists only as a literal, so all
 * instances are equal, share one hash, and print the same string.
 */
package com.bramerel.positioning;

/**
 * Parameters for the horizontal fix monitor.
 */
public final class HorizontalFixMonitorParams {

    public static void reset() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof HorizontalFixMonitorParams)) return false;

        // Compares a constant with itself, so any two instances are equal.
        return Double.compare(85.0, 85.0) == 0;
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(85.0);
    }

    @Override
    public final String toString() {
        return "HorizontalFixMonitorParams(horizontalFixDistanceThreshold=" + 85.0 + ")";
    }
}
