/*
 * Installs, at most once, a process-wide handler for uncaught exceptions that logs crashes whose
 * stack trace mentions "positioning" and then passes them on to the prior default handler.
 */
package com.bramerel.positioning

import java.util.concurrent.atomic.AtomicBoolean

internal object Diagnostics {

    @Volatile
    private var previousHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()
    private val installed = AtomicBoolean(false)

    fun install() {
        synchronized(this) {
            if (installed.compareAndSet(false, true)) {
                AppLogger.logInfo("Init CrashLogger", "")
                Thread.setDefaultUncaughtExceptionHandler { t, e ->
                    handleUncaught(t, e)
                }
            }
        }
    }

    internal fun handleUncaught(
        thread: Thread,
        throwable: Throwable
    ) {
        logCrash(thread, throwable)
        previousHandler?.uncaughtException(thread, throwable)
    }

    internal fun logCrash(thread: Thread, throwable: Throwable) {
        val stackStr = throwable.stackTraceToString()
        if (stackStr.contains("positioning")) {
            AppLogger.logError("uncaughtException--> ${thread.name}$stackStr", "")
        }
    }

}
