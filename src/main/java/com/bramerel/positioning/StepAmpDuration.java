/*
 * Immutable value holding a step's amplitude, duration and end timestamp, compared field by field.
 */
package com.bramerel.positioning;

public final class StepAmpDuration {
    public final double amp;
    public final long duration;
    public final long endTimestamp;

    public StepAmpDuration(double amp, long duration, long endTimestamp) {
        this.amp = amp;
        this.duration = duration;
        this.endTimestamp = endTimestamp;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof StepAmpDuration)) {
            return false;
        } else {
            StepAmpDuration other = (StepAmpDuration)object;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
            // Double.hashCode, so equal objects always hash alike.
            if (Double.compare(this.amp, other.amp) != 0) {
                return false;
            } else if (this.duration != other.duration) {
                return false;
            } else {
                return this.endTimestamp == other.endTimestamp;
            }
        }
    }

    @Override
    public final int hashCode() {
        int ampHash = Double.hashCode(this.amp);
        // Combines the fields with 31 in order: (hash(amp) * 31 + hash(duration)) * 31 +
        // hash(endTimestamp).
        int result = ampHash * 31 + Long.hashCode(this.duration);
        return result * 31 + Long.hashCode(this.endTimestamp);
    }

    @Override
    public final String toString() {
        return "StepAmpDuration(amp=" + this.amp + ", duration=" + this.duration + ", endTimestamp=" + this.endTimestamp + ")";
    }
}
