/*
 * Immutable value that pairs a timestamp with a SlopeDirection; equality, hashing and toString all
 * use both fields.
 */
package com.bramerel.positioning;

/**
 * 0步长点
 */
public final class ZeroPoint {
    public final long timestamp;
    public final SlopeDirection type;

    public ZeroPoint(long timestamp, SlopeDirection type) {
        this.timestamp = timestamp;
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ZeroPoint)) {
            return false;
        }

        ZeroPoint zeroPoint = (ZeroPoint) other;
        if (timestamp != zeroPoint.timestamp) {
            return false;
        }
        // Compares type by reference, so two points are equal only if they share the same type
        // instance and timestamp.
        return type == zeroPoint.type;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(timestamp);
        // type must be non-null, because hashCode calls type.hashCode() directly.
        result = result * 31 + type.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ZeroPoint(timestamp=" + timestamp + ", type=" + type + ")";
    }
}
