package com.bramerel.positioning

/**
 * State of a tracked particle.
 */
enum class ResultState {
    INDOOR, VTRANS, DEACTIVATED
}
