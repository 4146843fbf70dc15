/*
 * Marker type that extends Listener without adding any methods.
 */
package com.bramerel.positioning;

public interface PositioningListener3 extends Listener {

}
