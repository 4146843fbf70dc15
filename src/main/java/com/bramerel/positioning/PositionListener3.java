/*
 * Marker interface that adds no members to Listener.
 */
package com.bramerel.positioning;

public interface PositionListener3 extends Listener {
}
