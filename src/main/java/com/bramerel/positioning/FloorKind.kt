package com.bramerel.positioning

/**
 * Same names as BramerelFloor.Type.
 */
enum class FloorKind {
    FLOOR, SHARED_FLOOR
}
