/*
 * Value-like class for step classifier parameters whose four values are hard-coded constants
 * (interval 700, delay ratio 1.5, bounds 400 and 900) that appear only in equals, hashCode and
 * toString. createDefault does nothing and returns nothing.
 */
package com.bramerel.positioning;

/**
 * Pedestrian step classifier parameters; all values are fixed constants.
 */
public final class PedestrianStepClassifierParams {

    public static void createDefault() {
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PedestrianStepClassifierParams)) {
            return false;
        }

        // All values are constants, so any two instances are equal.
        return Float.compare(1.5F, 1.5F) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds the four constants in toString's order with factor 31, so every instance returns
        // the same hash, matching equals.
        int h = Integer.hashCode(700);
        h = (h * 31) + Float.hashCode(1.5F);
        h = (h * 31) + Integer.hashCode(400);
        h = (h * 31) + Integer.hashCode(900);
        return h;
    }

    @Override
    public final String toString() {
        return "PedestrianStepClassifierParams(defaultVirtualStepInterval=" + 700
                + ", initialVStepDelayRatio=" + 1.5F
                + ", vStepLowerBound=" + 400
                + ", vStepUpperBound=" + 900
                + ")";
    }
}
