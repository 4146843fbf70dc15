/*
 * Two kinds of update: an absolute location or a prediction.
 */
package com.bramerel.positioning

enum class UpdateKind {
    ABSOLUTE_LOCATION, PREDICTION
}
