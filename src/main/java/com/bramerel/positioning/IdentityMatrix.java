/*
 * Quaternion whose four values start as 0, 0, 0, 1, the no-rotation quaternion with the scalar
 * part last.
 */
package com.bramerel.positioning;

import android.opengl.Matrix;

public final class IdentityMatrix extends Quaternion {
    public IdentityMatrix() {
        super();
        Matrix.setIdentityM(new float[16], 0);
        float[] values = this.values;
        values[0] = 0.0F;
        values[1] = 0.0F;
        values[2] = 0.0F;
        values[3] = 1.0F;
    }
}
