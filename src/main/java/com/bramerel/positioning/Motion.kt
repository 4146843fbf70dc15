package com.bramerel.positioning

/**
 * Whether a step was detected or generated.
 */
enum class Motion {
    ACTUAL, VIRTUAL
}
