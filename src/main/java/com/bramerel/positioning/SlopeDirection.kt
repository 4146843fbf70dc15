package com.bramerel.positioning

/**
 * Slope of an acceleration zero crossing.
 */
enum class SlopeDirection {
    UP, DOWN
}
