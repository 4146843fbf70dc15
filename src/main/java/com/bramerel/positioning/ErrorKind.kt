package com.bramerel.positioning

/**
 * FeedbackFactory.createErrorForKind maps ordinal 1 to permission denied, 2 to network unavailable, 3 to connection lost and the rest to server error.
 */
enum class ErrorKind {
    SERVER_ERROR, UNAUTHORIZED, NETWORK_UNAVAILABLE, CONNECTION_TIMEOUT, NOT_FOUND, DATA_PARSE_ERROR
}
