/*
 * Marker interface that extends Listener and declares no methods.
 */
package com.bramerel.positioning;

public interface ActionListener extends Listener {
}
