/*
 * Bundles a feedback level, a feedback code and a message text.
 */
package com.bramerel.positioning

data class FeedbackEvent(
    val type: FeedbackLevel,
    val code: FeedbackCode,
    val message: String
)
