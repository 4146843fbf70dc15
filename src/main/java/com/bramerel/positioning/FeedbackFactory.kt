/*
 * Builds user-facing FeedbackEvent errors, each at ERROR_LEVEL3 with a message taken from the
 * context's string resources. dispatchFeedback logs one of them and pushes it to a listener set.
 */
package com.bramerel.positioning

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

internal object FeedbackFactory {

    @JvmStatic fun createUnexpectedError(context: Context): FeedbackEvent = FeedbackEvent(
        FeedbackLevel.ERROR_LEVEL3,
        FeedbackCode.UNEXPECTED_ERROR,
        context.getString(R.string.unexpected_error)
    )

    /**
     * With sensors [A, B] the message is the no_sensor string, a space, "A, B" and a period. An
     * empty list leaves " ." after the string.
     */
    @JvmStatic fun createMissingSensorError(context: Context, missingSensor: List<*>): FeedbackEvent = FeedbackEvent(
        FeedbackLevel.ERROR_LEVEL3,
        FeedbackCode.MISSING_SENSOR,
        context.getString(R.string.no_sensor) + " " + missingSensor.joinToString(", ") + "."
    )

    /**
     * The branch is chosen by ordinal, not by constant: ordinals 1, 2 and 3 map to specific codes,
     * and ordinal 0 or any higher ordinal falls to SERVER_ERROR, so reordering ErrorKind changes
     * the mapping.
     */
    @JvmStatic fun createErrorForKind(context: Context, kind: ErrorKind): FeedbackEvent = when (kind.ordinal) {
        1 -> FeedbackEvent(
            FeedbackLevel.ERROR_LEVEL3,
            FeedbackCode.PERMISSION_DENIED,
            context.getString(R.string.permission_denied)
        )

        2 -> FeedbackEvent(
            FeedbackLevel.ERROR_LEVEL3,
            FeedbackCode.NETWORK_UNAVAILABLE,
            context.getString(R.string.network_unavailable)
        )

        3 -> FeedbackEvent(
            FeedbackLevel.ERROR_LEVEL3,
            FeedbackCode.SERVER_CONNECTION_LOST,
            context.getString(R.string.server_connection_lost)
        )

        else -> FeedbackEvent(
            FeedbackLevel.ERROR_LEVEL3,
            FeedbackCode.SERVER_ERROR,
            context.getString(R.string.server_error)
        )
    }

    /**
     * Every listener is cast to StateListener, so an element of another type throws
     * ClassCastException and stops the loop for the rest.
     */
    fun dispatchFeedback(feedback: FeedbackEvent, tag: String, listeners: CopyOnWriteArraySet<out Any>) {
        AppLogger.logError("Send feedback to user: $feedback", tag)
        listeners.forEach { (it as StateListener).onUpdate(feedback) }
    }
}
