/*
 * Marker interface extending Listener, declaring no methods of its own.
 */
package com.bramerel.positioning;

public interface MapLoadListener extends Listener {
}
