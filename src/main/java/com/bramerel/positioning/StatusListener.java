/*
 * Marker interface extending PositionListener, adding no methods.
 */
package com.bramerel.positioning;

public interface StatusListener extends PositionListener {
}
