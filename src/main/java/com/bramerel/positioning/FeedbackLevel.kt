package com.bramerel.positioning

/**
 * Mapped by name to api.UserFeedbackType.
 */
enum class FeedbackLevel {
    ERROR_LEVEL2, ERROR_LEVEL3
}
