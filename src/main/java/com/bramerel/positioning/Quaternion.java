package com.bramerel.positioning;

/**
 * Represents a quaternion for 3D rotations.
 */
public class Quaternion {
    /**
     * All four components start at 0, which is not the identity rotation.
     */
    public final float[] values = new float[4];

    // Construct a new quaternion
    public Quaternion() {
        values[0] = 0;
        values[1] = 0;
        values[2] = 0;
        values[3] = 0;
    }

    public final void copyFrom(Quaternion q) {
        // Copies into the existing array, so values keeps its identity and q is unchanged.
        values[0] = q.values[0];
        values[1] = q.values[1];
        values[2] = q.values[2];
        values[3] = q.values[3];
    }
}
