package com.ralritia.library.network.models;

/**
 * An error handed to JS as a promise rejection: a code and a message. Built from a failure, it
 * carries the root cause's message under the code "-999".
 */
public class RequestException extends Exception {
    private static final String CODE_REQUEST_FAILED = "-999";

    private final String code;

    public RequestException(String code, String message) {
        super(message);
        this.code = code;
    }

    public RequestException(Throwable throwable) {
        super(rootCause(throwable).getMessage(), rootCause(throwable));
        this.code = CODE_REQUEST_FAILED;
    }

    private static Throwable rootCause(Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    public String getCode() {
        return code;
    }
}
