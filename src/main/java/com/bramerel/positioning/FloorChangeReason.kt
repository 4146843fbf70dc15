package com.bramerel.positioning

/**
 * Why the floor changed. IndoorPositionController and IndoorStationaryState branch on the ordinals 0 to 7.
 */
enum class FloorChangeReason {
    STATIC_UP, STATIC_DOWN, DYNAMIC_UP, DYNAMIC_DOWN, HORIZONTAL_B2B, LOCATE, APPROACH, HORIZONTAL_I2O, HORIZONTAL_O2I
}
