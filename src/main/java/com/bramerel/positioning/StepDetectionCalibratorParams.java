/*
 * Fixed calibration values held in no fields: m 0.6, n 0.5, and duration bounds of 350 and 1200.
 */
package com.bramerel.positioning;

public final class StepDetectionCalibratorParams {

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof StepDetectionCalibratorParams)) {
            return false;
        } else {
            // Every comparison is of a literal with itself, so any two instances are equal.
            if (Double.compare(0.6, 0.6) != 0) {
                return false;
            } else if (Double.compare(0.5, 0.5) != 0) {
                return false;
            } else if (Double.compare(350.0, 350.0) != 0) {
                return false;
            } else {
                return Double.compare(1200.0, 1200.0) == 0;
            }
        }
    }

    public int hashCode() {
        int result = 0;
        // Only literals feed the hash, so every instance shares one value, which matches equals.
        result = result * 31 + Double.hashCode(0.6);
        result = result * 31 + Double.hashCode(0.5);
        result = result * 31 + Double.hashCode(350.0);
        result = result * 31 + Double.hashCode(1200.0);
        return result;
    }

    public String toString() {
        return "StepDetectionCalibratorParams(m=" + 0.6 + ", n=" + 0.5 + ", durationLowerBoundLimit=" + 350.0 + ", durationUpperBoundLimit=" + 1200.0 + ")";
    }
}
