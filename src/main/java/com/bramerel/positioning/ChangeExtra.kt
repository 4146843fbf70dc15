package com.bramerel.positioning

/**
 * Kind of a vertical transition: static (standing: elevator, escalator) or dynamic (walking: stairs, ramp).
 */
enum class ChangeExtra {
    STATIC_UP, STATIC_DOWN, DYNAMIC_UP, DYNAMIC_DOWN
}
