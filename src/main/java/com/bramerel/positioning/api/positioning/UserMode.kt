/*
 * Ways the user moves, converted to engine accessibility modes by constant name.
 */
package com.bramerel.positioning.api.positioning

/**
 * User mode
 */

enum class UserMode {
    PEDESTRIAN,
    WHEELCHAIR
}
