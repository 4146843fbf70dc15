/*
 * Exception for lifecycle errors; by default it has no suppression and does not capture a stack
 * trace.
 */
package com.bramerel.dropin.uicore.view

public class LifecycleException(
    message: String,
    cause: Throwable? = null,
    enableSuppression: Boolean = false,
    writableStackTrace: Boolean = false
): Exception(
    /* message = */ message,
    /* cause = */ cause,
    /* enableSuppression = */ enableSuppression,
    /* writableStackTrace = */ writableStackTrace,
)
