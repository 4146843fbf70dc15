/*
 * Positioning strategies a caller can choose, converted to engine modes by constant name.
 */
package com.bramerel.positioning.api.positioning

enum class PositioningMode {
    NORMAL_MODE,
    ADAPTIVE_MODE,
    BASIC_MODE
}
