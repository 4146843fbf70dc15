/*
 * Immutable value holding the accepted amplitude and interval ranges for a step plus an EMW
 * length. It has field-by-field equality, a matching hash and a readable toString.
 */
package com.bramerel.positioning;

/**
 * Result of step detection: amplitude and duration bounds of a valid step and the EMW length.
 */
public final class StepDetectionResult {
    // Step amplitude lower bound
    public final double ampLowerBound;
    // Step amplitude upper bound
    public final double ampUpperBound;
    // Step interval lower bound
    public final double durationLowerBound;
    // Step interval upper bound
    public final double durationUpperBound;
    // EMW length
    public final int emwLength;

    /**
     * No relation between the lower and upper bounds is checked here.
     */
    public StepDetectionResult(double ampLowerBound, double ampUpperBound, double durationLowerBound,
            double durationUpperBound, int emwLength) {
        this.ampLowerBound = ampLowerBound;
        this.ampUpperBound = ampUpperBound;
        this.durationLowerBound = durationLowerBound;
        this.durationUpperBound = durationUpperBound;
        this.emwLength = emwLength;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null, and the class is final, so only another StepDetectionResult can
        // match.
        if (!(o instanceof StepDetectionResult)) {
            return false;
        }
        StepDetectionResult other = (StepDetectionResult) o;
        // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0, unlike ==.
        if (Double.compare(ampLowerBound, other.ampLowerBound) != 0) {
            return false;
        }
        if (Double.compare(ampUpperBound, other.ampUpperBound) != 0) {
            return false;
        }
        if (Double.compare(durationLowerBound, other.durationLowerBound) != 0) {
            return false;
        }
        if (Double.compare(durationUpperBound, other.durationUpperBound) != 0) {
            return false;
        }
        return emwLength == other.emwLength;
    }

    @Override
    public final int hashCode() {
        // The first bound is hashed and multiplied by 31. The next three are folded through
        // HashUtil.hashCombine with 31, and emwLength is added last without a multiplier.
        int result = Double.hashCode(ampLowerBound) * 31;
        result = HashUtil.hashCombine(ampUpperBound, result, 31);
        result = HashUtil.hashCombine(durationLowerBound, result, 31);
        result = HashUtil.hashCombine(durationUpperBound, result, 31);
        return Integer.hashCode(emwLength) + result;
    }

    @Override
    public final String toString() {
        // Prints every field in declaration order.
        return "StepDetectionResult(ampLowerBound=" + ampLowerBound + ", ampUpperBound=" + ampUpperBound
                + ", durationLowerBound=" + durationLowerBound + ", durationUpperBound=" + durationUpperBound
                + ", emwLength=" + emwLength + ")";
    }
}
