/*
 * A two-value state, either MOVING or STOPPED, carrying no other data.
 */
package com.bramerel.positioning

enum class DetectorState {
    MOVING, STOPPED
}
