/*
 * Fixed tile settings with zoom 17; every instance compares equal to every other and has the same
 * hash.
 */
package com.bramerel.positioning;

public final class TilesParams {
    public final int zoomLevel = 17;

    @Override
    public final String toString() {
        // The 60000 maxTilesAlive value appears only here and in hashCode; no field holds it.
        return "TilesParams(maxTilesAlive=" + 60000L + ", z=" + 17 + ")";
    }

    @Override
    public final int hashCode() {
        int maxTilesHash = Long.hashCode(60000L);
        return maxTilesHash * 31 + Integer.hashCode(17);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TilesParams)) {
            return false;
        }
        // No fields are compared, so any two TilesParams are equal, which stays consistent with
        // the constant hashCode.
        return true;
    }

    // Intentionally empty.
    public static void init() {
    }
}
