/*
 * Listener for a double value or a raw Set of updates. Both callbacks default to no-ops.
 */
package com.bramerel.positioning;

import java.util.Set;

/* ================================================= */
public interface MeasurementListener extends MapDataListener {
    default void onDoubleUpdate(final double x) {}

    default void onSetUpdate(final Set x) {}
}
