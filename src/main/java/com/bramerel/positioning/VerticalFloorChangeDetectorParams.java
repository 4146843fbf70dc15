/*
 * Fixed detector setting, sigma 0.3, held in no fields.
 */
package com.bramerel.positioning;

public final class VerticalFloorChangeDetectorParams {

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof VerticalFloorChangeDetectorParams)) {
            return false;
        } else {
            // The literal is compared with itself, so any two instances are equal.
            return Float.compare(0.3F, 0.3F) == 0;
        }
    }

    public int hashCode() {
        int result = 0;
        // Only the literal feeds the hash, so every instance shares one value, which matches
        // equals.
        result = result * 31 + Float.hashCode(0.3F);
        return result;
    }

    public String toString() {
        return "VerticalFloorChangeDetectorParams(sigma=" + 0.3F + ")";
    }

    public static void initialize() {}
}
