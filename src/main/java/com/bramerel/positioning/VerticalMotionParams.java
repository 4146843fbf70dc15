/*
 * Holds the vertical-motion thresholds as literals rather than fields. toString, hashCode and
 * equals all work on those constants, so every instance prints and hashes the same and equals
 * every other instance.
 */
package com.bramerel.positioning;

/**
 * 计算上下楼
 */
public final class VerticalMotionParams {
    public static void noOp() {
    }

    @Override
    public String toString() {
        // Lists six values: two pressure thresholds as floats, three counts as ints and a step
        // distance as a double.
        return "VerticalMotionDetectorParams(leaveCurrentFloorDeltaPressureThreshold="
                + 0.2F
                + ", truePositiveThreshold="
                + 2
                + ", dynamicEndThreshold="
                + 0.15F
                + ", pressureTimeWindowSize="
                + 6
                + ", staticEndActualStepsDistance="
                + 1.7d
                + ", anchorResetStepCountThreshold="
                + 3
                + ")";
    }

    @Override
    public int hashCode() {
        // The constants are combined in declaration order with multiplier 31, and the double goes
        // through HashUtil.hashCombine, so the result is identical for every instance.
        int result = Float.hashCode(0.2F);
        result = result * 31 + Integer.hashCode(2);
        result = result * 31 + Float.hashCode(0.15F);
        result = result * 31 + Integer.hashCode(6);
        result = HashUtil.hashCombine(1.7d, result * 31, 31);
        result = result + Integer.hashCode(3);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VerticalMotionParams)) {
            return false;
        }

        VerticalMotionParams verticalMotionParams = (VerticalMotionParams) other;
        // Each check compares a constant with itself, so any VerticalMotionParams reaches the
        // final true.
        if (Float.compare(0.2F, 0.2F) != 0) {
            return false;
        }
        if (Float.compare(0.15F, 0.15F) != 0) {
            return false;
        }
        return Double.compare(1.7d, 1.7d) == 0;
    }
}
