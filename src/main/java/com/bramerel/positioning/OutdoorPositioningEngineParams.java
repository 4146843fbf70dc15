/*
 * Holds a single fixed outdoor accuracy of 3.0. Because that value is constant, every instance
 * prints, hashes and compares equal to every other one, and initialize does nothing.
 */
package com.bramerel.positioning;

/* ================================================= */
public final class OutdoorPositioningEngineParams {
    public static void initialize() {}

    @Override
    public final String toString() {
        return "OutdoorPositioningEngineParams(outdoorAccuracy=" + 3.0F + ")";
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(3.0F);
    }

    @Override
    public final boolean equals(final Object a) {
        return this == a || (a instanceof OutdoorPositioningEngineParams && Float.compare(3.0F, 3.0F) == 0);
    }
}
