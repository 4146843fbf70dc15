package com.bramerel.positioning.api

/**
 * Feedback types that represent different levels of error.
 */
enum class UserFeedbackType {
    /**
     * Names are written to parcels, so renaming one makes valueOf fail when reading.
     */
    ERROR_LEVEL1,
    ERROR_LEVEL2,
    ERROR_LEVEL3
}
