package com.bramerel.positioning

/**
 * Engine type. PositioningController2 selects its engine by ordinal: normal, basic, custom, adaptive.
 */
enum class AdState {
    FULL_PF, FINGERPRINTING, OUTDOOR, HORIZONTAL_PF
}
