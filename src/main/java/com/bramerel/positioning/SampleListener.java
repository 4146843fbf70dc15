/*
 * Marker type over Listener that declares no methods of its own.
 */
package com.bramerel.positioning;

public interface SampleListener extends Listener {

}
