package com.bramerel.positioning

/**
 * Direction of a connector.
 */
enum class Direction {
    UP, DOWN
}
