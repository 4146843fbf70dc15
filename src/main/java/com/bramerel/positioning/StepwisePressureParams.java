/*
 * Has no fields; its parameter values are literals inside toString and hashCode, so every instance
 * describes the same settings.
 */
package com.bramerel.positioning;

/**
 * Fixed parameters of the stepwise pressure processor.
 */
public final class StepwisePressureParams {

    /** Does nothing; all parameters are constants. */
    public static void ensureInitialized() {}

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StepwisePressureParams)) {
            return false;
        }
        // The comparison is between two equal literals, so any two instances are equal.
        return Float.compare(0.05F, 0.05F) == 0;
    }

    @Override
    public final int hashCode() {
        // Hashes the same constants that toString prints, giving one fixed value for every
        // instance, consistent with equals.
        int result = Integer.hashCode(5) * 31;
        result = (Integer.hashCode(5) + result) * 31;
        result = (Integer.hashCode(3) + result) * 31;
        result = (Integer.hashCode(4) + result) * 31;
        result = (Float.hashCode(0.05F) + result) * 31;
        return Integer.hashCode(10) + result;
    }

    @Override
    public final String toString() {
        // The label printed is StepwisePressureProcessorParams, and each named value is a literal.
        return new StringBuilder().append("StepwisePressureProcessorParams(pProcessThreshold=").append(5)
                .append(", emwSize=").append(5).append(", maxTrial=").append(3).append(", meanPressureTwSize=")
                .append(4).append(", anchorStableThreshold=").append(0.05F)
                .append(", firstActualStepPressureTwSizeThreshold=").append(10).append(")").toString();
    }
}
