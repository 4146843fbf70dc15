package com.bramerel.positioning;

/**
 * Extends Listener without adding methods, so it only serves as a distinct type.
 */
public interface PositioningListener extends Listener {
}
