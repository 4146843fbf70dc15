/*
 * Value object whose settings are all constants. Equality, hashing and toString use literals only,
 * so every instance equals every other and shares one hash code. toString reports more settings
 * than there are fields, such as k, stateMeanDistanceThreshold and numOfSigmas, which exist only
 * as literals in these methods.
 */
package com.bramerel.positioning;

/**
 * Parameters for the fingerprinting positioning engine.
 */
public final class FingerprintingParams {
    /**
     * The five fields are fixed at declaration and cannot differ between instances, which is what
     * lets equals ignore them.
     */
    public final double alpha = 0.8;
    public final double beta = 1.0;
    public final int dimension = 2;
    public final double lambda = 1.2;
    public final double processNoiseMultiplier = 0.05;

    /**
     * There is no mutable state, so the method does nothing.
     */
    public static void reset() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FingerprintingParams)) return false;

        // Each check compares a constant with itself and always passes, so any object that is a
        // FingerprintingParams is equal.
        if (Double.compare(0.8, 0.8) != 0) return false;
        if (Double.compare(1.0, 1.0) != 0) return false;
        if (Double.compare(15.0, 15.0) != 0) return false;
        if (Double.compare(0.05, 0.05) != 0) return false;
        return Double.compare(1.2, 1.2) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash is built only from literals, so every instance gets the same value, which fits
        // equals treating all instances as equal.
        int result = HashUtil.hashCombine(15.0,
                HashUtil.hashCombine(1.0, HashUtil.hashCombine(0.8, Integer.hashCode(3) * 31, 31), 31), 31);
        result = (Integer.hashCode(3) + result) * 31;
        result = HashUtil.hashCombine(1.2, HashUtil.hashCombine(0.05, (Integer.hashCode(2) + result) * 31, 31), 31);
        return Integer.hashCode(5) + result;
    }

    @Override
    public final String toString() {
        // The values 15.0, 3 and 5 appear here and in hashCode but have no matching field.
        return "FingerprintingPositioningEngineParams(k=" + 3 + ", alpha=" + 0.8 + ", beta=" + 1.0 +
                ", stateMeanDistanceThreshold=" + 15.0 + ", stateTimeWindowSize=" +
                3 + ", stateDimension=" + 2 + ", scalingFactor=" + 0.05 +
                ", lambda=" + 1.2 + ", numOfSigmas=" + 5 + ")";
    }
}
