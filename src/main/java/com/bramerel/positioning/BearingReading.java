/*
 * Immutable value that pairs a bearing with an integer accuracy, with equality, hashing and text
 * form over both fields.
 */
package com.bramerel.positioning;

/* ================================================= */
public final class BearingReading {
    public final float bearing;
    public final int accuracy;

    public BearingReading(float bearing, int accuracy) {
        this.bearing = bearing;
        this.accuracy = accuracy;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BearingReading)) {
            return false;
        } else {
            BearingReading reading = (BearingReading) other;
            // Float.compare is used rather than ==, so NaN equals NaN and 0.0f differs from -0.0f,
            // which keeps equals consistent with Float.hashCode.
            if (Float.compare(this.bearing, reading.bearing) != 0) {
                return false;
            } else {
                return this.accuracy == reading.accuracy;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Example: the result is 31 times the bearing's hash plus the accuracy's hash, and int
        // overflow simply wraps.
        int result = Float.hashCode(this.bearing) * 31;
        return Integer.hashCode(this.accuracy) + result;
    }

    @Override
    public final String toString() {
        return "Bearing(bearing=" + this.bearing + ", accuracy=" + this.accuracy + ")";
    }
}
