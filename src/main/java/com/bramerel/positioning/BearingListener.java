/*
 * Bearing callbacks that default to no-ops, so implementers override only what they need.
 */
package com.bramerel.positioning;

/* ================================================= */
public interface BearingListener extends Listener  {
    default void onBearingChange(final float f) {}

    default void onPoorAccuracy() {}
}
