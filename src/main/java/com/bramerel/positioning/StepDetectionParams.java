/*
 * Step-detection thresholds that cannot change after construction: lower and upper amplitude
 * bounds, lower and upper duration bounds, and an integer emwLimit. equals and hashCode both use
 * every field, so they agree and instances work as map keys or set members.
 */
package com.bramerel.positioning;

public final class StepDetectionParams {
    public final double ampLowerBound;
    public final double ampUpperBound;
    public final double durationLowerBound;
    public final double durationUpperBound;
    public final int emwLimit;

    public StepDetectionParams(double ampLowerBound, double ampUpperBound,
                               double durationLowerBound, double durationUpperBound, int emwLimit) {
        this.ampLowerBound = ampLowerBound;
        this.ampUpperBound = ampUpperBound;
        this.durationLowerBound = durationLowerBound;
        this.durationUpperBound = durationUpperBound;
        this.emwLimit = emwLimit;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof StepDetectionParams)) {
            return false;
        } else {
            StepDetectionParams other = (StepDetectionParams)object;
            // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==, so
            // bounds of 0.0 and -0.0 make two instances unequal.
            if (Double.compare(this.ampLowerBound, other.ampLowerBound) != 0) {
                return false;
            } else if (Double.compare(this.ampUpperBound, other.ampUpperBound) != 0) {
                return false;
            } else if (Double.compare(this.durationLowerBound, other.durationLowerBound) != 0) {
                return false;
            } else if (Double.compare(this.durationUpperBound, other.durationUpperBound) != 0) {
                return false;
            } else {
                return this.emwLimit == other.emwLimit;
            }
        }
    }

    public int hashCode() {
        int result = 0;
        // The hash folds the same five fields that equals compares, as h = h*31 + fieldHash,
        // keeping hashCode consistent with equals.
        result = result * 31 + Double.hashCode(this.ampLowerBound);
        result = result * 31 + Double.hashCode(this.ampUpperBound);
        result = result * 31 + Double.hashCode(this.durationLowerBound);
        result = result * 31 + Double.hashCode(this.durationUpperBound);
        result = result * 31 + Integer.hashCode(this.emwLimit);
        return result;
    }

    public String toString() {
        return "StepDetectionParams(ampLowerBound=" + this.ampLowerBound + ", ampUpperBound=" + this.ampUpperBound + ", durationLowerBound=" + this.durationLowerBound + ", durationUpperBound=" + this.durationUpperBound + ", emwL=" + this.emwLimit + ")";
    }

    public final void reset() {
    }
}
