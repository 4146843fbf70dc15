/*
 * Holds the tunable thresholds for detecting stops and movement. Six values come from the
 * constructor. Others, such as the 250 and 2000 timing values, both count thresholds of 2, the
 * speeds 1.4 and 0.6, and the stable-count threshold 3, exist only as literals in equals, hashCode
 * and toString. Equality and hashing therefore depend only on the six fields.
 */
package com.bramerel.positioning;

/**
 * Configuration parameters for stop and movement detection.
 */
public final class MotionDetectionParams {

    public final double stopDetectAccMeanThreshold;
    public final double stopDetectAccStdThreshold;
    public final double moveAccMeanThreshold;
    public final double maxAccScalingFactor;
    public final double speedInflationFactor;
    public final int movingDetectCountThreshold;

    /**
     * Stores the six values exactly as given; there are no range or sign checks.
     */
    public MotionDetectionParams(double stopDetectAccMeanThreshold, double stopDetectAccStdThreshold, double moveAccMeanThreshold, double maxAccScalingFactor, double speedInflationFactor, int movingDetectCountThreshold) {
        this.stopDetectAccMeanThreshold = stopDetectAccMeanThreshold;
        this.stopDetectAccStdThreshold = stopDetectAccStdThreshold;
        this.moveAccMeanThreshold = moveAccMeanThreshold;
        this.maxAccScalingFactor = maxAccScalingFactor;
        this.speedInflationFactor = speedInflationFactor;
        this.movingDetectCountThreshold = movingDetectCountThreshold;
    }

    /**
     * Does nothing; all fields are final.
     */
    public final void reset() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MotionDetectionParams)) return false;

        final MotionDetectionParams out = (MotionDetectionParams) obj;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==, so
        // equal objects keep equal hash codes.
        if (Double.compare(stopDetectAccMeanThreshold, out.stopDetectAccMeanThreshold) != 0)
            return false;
        if (Double.compare(stopDetectAccStdThreshold, out.stopDetectAccStdThreshold) != 0)
            return false;
        if (Double.compare(moveAccMeanThreshold, out.moveAccMeanThreshold) != 0)
            return false;
        if (Double.compare(maxAccScalingFactor, out.maxAccScalingFactor) != 0)
            return false;
        if (Double.compare(speedInflationFactor, out.speedInflationFactor) != 0)
            return false;
        // These compare constants with themselves and always pass, so only the six stored fields
        // can make two instances differ.
        if (Double.compare(1.4, 1.4) != 0) return false;
        if (Double.compare(0.6, 0.6) != 0) return false;
        return movingDetectCountThreshold == out.movingDetectCountThreshold;
    }

    @Override
    public final int hashCode() {
        // Values are folded in the same order toString lists them, constants included, starting
        // with 250 and 2000.
        int result = HashUtils.hashCombine(2000L, Long.hashCode(250L) * 31, 31);
        result = HashUtil.hashCombine(stopDetectAccMeanThreshold, result, 31);
        result = HashUtil.hashCombine(stopDetectAccStdThreshold, result, 31);
        result = HashUtil.hashCombine(moveAccMeanThreshold, result, 31);
        // Adding Integer.hashCode(2) and multiplying by 31 folds in one of the two count constants
        // of 2.
        result = (Integer.hashCode(2) + result) * 31;
        result = HashUtil.hashCombine(maxAccScalingFactor, result, 31);
        result = (Integer.hashCode(2) + result) * 31;
        result = HashUtil.hashCombine(0.6,
                HashUtil.hashCombine(1.4, HashUtil.hashCombine(speedInflationFactor, result, 31), 31), 31);
        // The count threshold is mixed in last among the fields, before the constant 3 is added.
        result = (Integer.hashCode(movingDetectCountThreshold) + result) * 31;
        return Integer.hashCode(3) + result;
    }

    @Override
    public final String toString() {
        // The label reads WdrParams rather than the class name, and the constants printed here are
        // the same literals that hashCode mixes in.
        return "WdrParams(motionChangePeriod=250, delay=2000, stopDetectAccMeanThreshold=" + stopDetectAccMeanThreshold +
                ", stopDetectAccStdThreshold=" + stopDetectAccStdThreshold + ", moveAccMeanThreshold=" + moveAccMeanThreshold +
                ", extremeSpeedCountThreshold=2, maxAccScalingFactor=" + maxAccScalingFactor + ", extremeAccCountThreshold=2" +
                ", speedInflationFactor=" + speedInflationFactor + ", maxSpeed=1.4, minSpeed=0.6" +
                ", movingDetectCountThreshold=" + movingDetectCountThreshold + ", accHoriStdStableCountThreshold=3" + ")";
    }
}
