/*
 * Declares no members of its own; it only narrows Listener to a separate named type.
 */
package com.bramerel.positioning;

public interface PositionListener extends Listener {
}
