/*
 * Immutable pair of a step-length mean and standard deviation with value equality.
 */
package com.bramerel.positioning;

public final class StepLengthEstimationResult {
    public final double stepLengthMean;
    public final double stepLengthStd;

    public StepLengthEstimationResult(double stepLengthMean, double stepLengthStd) {
        this.stepLengthMean = stepLengthMean;
        this.stepLengthStd = stepLengthStd;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof StepLengthEstimationResult)) {
                return false;
            } else {
                StepLengthEstimationResult other = (StepLengthEstimationResult)o;
                // Double.compare makes NaN equal to NaN and keeps 0.0 apart from -0.0, which
                // matches the hash built from Double.hashCode.
                if (Double.compare(this.stepLengthMean, other.stepLengthMean) != 0) {
                    return false;
                } else {
                    return Double.compare(this.stepLengthStd, other.stepLengthStd) == 0;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int result = Double.hashCode(this.stepLengthMean);
        result = result * 31 + Double.hashCode(this.stepLengthStd);
        return result;
    }

    @Override
    public final String toString() {
        return "StepLengthEstimationResult(stepLengthMean=" + this.stepLengthMean + ", stepLengthStd=" + this.stepLengthStd + ")";
    }
}
