package com.bramerel.positioning

/**
 * Answer of a point-in-outline check.
 */
enum class Containment {
    INSIDE, OUTSIDE, NOT_READY
}
