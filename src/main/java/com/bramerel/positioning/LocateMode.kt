package com.bramerel.positioning

/**
 * Which server locate call produced a result.
 */
enum class LocateMode {
    GLOBAL_LOCATE, HORIZONTAL_FIX
}
