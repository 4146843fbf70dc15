package com.bramerel.positioning

/**
 * Positioning phase of a building-level engine.
 */
enum class FloorChangeState {
    INITIALIZING, INDOOR, INDOOR_HORIZONTAL, INDOOR_STATIC_FLOOR_CHANGING, INDOOR_DYNAMIC_FLOOR_CHANGING, OUTDOOR, PF_RECOVERY
}
