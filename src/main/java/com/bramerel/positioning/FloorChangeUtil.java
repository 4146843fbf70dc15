/*
 * True only for the indoor dynamic or static floor-changing states; any other state, and null,
 * give false.
 */
package com.bramerel.positioning;

public abstract class FloorChangeUtil {
    public static final boolean isFloorChanging(FloorChangeState it) {
        return it == FloorChangeState.INDOOR_DYNAMIC_FLOOR_CHANGING || it == FloorChangeState.INDOOR_STATIC_FLOOR_CHANGING;
    }
}
