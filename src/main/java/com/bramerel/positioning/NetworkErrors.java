package com.bramerel.positioning;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import kotlin.text.StringsKt;

/**
 * Class for some network errors check.
 */
public abstract class NetworkErrors {
    /**
     * Returns `true` if the provided [Throwable] is a socket timeout, an interrupted I/O timeout
     * or a connection reset.
     */
    public static boolean isRetryable(Throwable throwable) {
        // SocketTimeoutException extends InterruptedIOException, so it must be checked first.
        // Otherwise it would also need "timeout" in its message.
        if (throwable instanceof SocketTimeoutException) {
            return true;
        }
        if (throwable instanceof InterruptedIOException) {
            String message = throwable.getMessage();
            // The text match ignores case. A null message is never retryable.
            return message != null && StringsKt.contains(message, "timeout", true);
        }
        if (throwable instanceof SocketException) {
            String message = throwable.getMessage();
            return message != null && StringsKt.contains(message, "Connection reset", true);
        }
        return false;
    }
}
