/*
 * Marker interface that adds no methods of its own to Listener.
 */
package com.bramerel.positioning;

public interface ListenerMarker extends Listener {
}
