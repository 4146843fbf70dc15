/*
 * Holds no state. toString reports a fixed timeGapThreshold of 2000, hashCode hashes that
 * constant, and any two instances compare equal, so all instances are interchangeable.
 */
package com.bramerel.positioning;

public final class MoveDetectorParams {

    public static void defaults() {
    }

    @Override
    public final String toString() {
        return "MoveDetectorParams(" +
                "timeGapThreshold=" + 2000L +
                ')';
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(2000L);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MoveDetectorParams)) return false;
        return true;
    }
}
