/*
 * Marker interface that adds nothing to Listener.
 */
package com.bramerel.positioning;

public interface PositionProvider extends Listener {

}
