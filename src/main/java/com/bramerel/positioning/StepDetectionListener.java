/*
 * Marker type over PositionListener that declares no methods of its own.
 */
package com.bramerel.positioning;

public interface StepDetectionListener extends PositionListener {
}
