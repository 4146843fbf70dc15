/*
 * Immutable pair of a step length and its standard deviation, with value equality over both
 * doubles. reset does nothing.
 */
package com.bramerel.positioning;

/* ================================================= */
public final class StepParams {
    public final double stepLength;
    public final double stepLengthStd;

    public final void reset() {}

    public StepParams(final double length, final double std) {
        this.stepLength = length;
        this.stepLengthStd = std;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof StepParams)) {
            return false;
        } else {
            StepParams params = (StepParams) other;
            // Double.compare makes NaN equal to itself and 0.0 unequal to -0.0, which matches
            // Double.hashCode.
            if (Double.compare(this.stepLength, params.stepLength) != 0) {
                return false;
            } else {
                return Double.compare(this.stepLengthStd, params.stepLengthStd) == 0;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Example: the hash is 31 times the hash of stepLength plus the hash of stepLengthStd, and
        // int overflow wraps.
        int result = Double.hashCode(this.stepLength) * 31;
        return Double.hashCode(this.stepLengthStd) + result;
    }

    @Override
    public final String toString() {
        return "StepParams(stepLength=" + this.stepLength + ", stepLengthStd=" + this.stepLengthStd + ")";
    }
}
