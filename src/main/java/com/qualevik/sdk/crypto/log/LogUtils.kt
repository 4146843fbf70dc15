package com.qualevik.sdk.crypto.log

import android.content.Context
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LogUtils {
    /**
     * Nothing is printed or written to file until this is set to true.
     */
    var isLoggingEnabled = false
    var persistLogs= false

    var logLevel:LogLevel = LogLevel.DEBUG

    var TAG = "DaonFidoSdk"

    private val loggers: MutableMap<LogLevel, LogSink> = HashMap()

    init {
        loggers[LogLevel.VERBOSE] = VerboseLogger()
        loggers[LogLevel.DEBUG] = DebugLogger()
        loggers[LogLevel.WARN] = WarnLogger()
        loggers[LogLevel.ERROR] = ErrorLogger()
    }


    fun logDebug(context: Context?, message: String?) {
        logDebug(context, TAG, message)
    }

    fun logError(context: Context?, message: String?) {
        logError(context, TAG, message)
    }

    fun logVerbose(context: Context?, message: String?) {
        logVerbose(context, TAG, message)
    }

    fun logWarn(context: Context?, message: String?) {
        logWarn(context, TAG, message)
    }

    fun logDebug(context: Context?, tag: String, message: String?) {
        logMessage(context, tag, message, LogLevel.DEBUG)
    }

    fun logError(context: Context?, tag: String, message: String?) {
        logMessage(context, tag, message, LogLevel.ERROR)
    }

    fun logVerbose(context: Context?, tag: String, message: String?) {
        logMessage(context, tag, message, LogLevel.VERBOSE)
    }

    fun logWarn(context: Context?, tag: String, message: String?) {
        logMessage(context, tag, message, LogLevel.WARN)
    }

    private fun logMessage(context: Context?, tag: String, message: String?, logLevel: LogLevel) {
        if (isLoggingEnabled && message != null) {
            // Levels compare by declaration order, so a message passes when it is at or above
            // logLevel; with WARN set, DEBUG and VERBOSE calls are dropped.
            if (LogUtils.logLevel.ordinal <= logLevel.ordinal) {
                val logSink:LogSink? = loggers[logLevel]
                val msgLength = message.length
                // Longer messages are printed in 4000-character chunks. A 9500-character message
                // prints 0-4000, 4000-8000, then 8000-9500, and the loop stops once end reaches
                // the length.
                val maxLines = 4000
                var start = 0
                var end = maxLines
                var stop = false
                if (msgLength <= maxLines) {
                    // The init block registers a sink for every LogLevel, so this lookup always
                    // finds one.
                    logSink!!.print(tag,message)
                } else {
                    do {
                        logSink!!.print(tag,message.substring(start, end))
                        if (end == msgLength) {
                            stop = true
                        } else {
                            start += maxLines
                            end += maxLines
                            if (end > msgLength) end = msgLength
                        }
                    } while (!stop)
                }

                // The file receives the whole message once, not the chunks, and only when
                // persistence is on and a context is given.
                if (persistLogs && context != null) {
                    // Launch a coroutine in the default dispatcher for background work
                    CoroutineScope(Dispatchers.Default).launch {
                        logToFile(context, tag, message)
                    }
                }
            }
        }
    }

    /**
     * Deletes the log file.
     *
     * @param context The context.
     * @param fileName The name of the log file.
     * @return A `Result` object containing `Unit` on success, or an exception on failure.
     */
    fun delete(context: Context, fileName: String): Result<Unit> {
        val file = File(context.getExternalFilesDir(null), fileName)
        // Fails both when the file is absent and when it cannot be removed.
        return if (file.delete()) {
            println("File deleted successfully")
            Result.success(Unit)
        } else {
            println("Failed to delete the file")
            Result.failure(Exception("Failed to delete the file"))
        }
    }

    /**
     * Converts the stack trace of an exception to a string.
     *
     * @param throwable The exception.
     * @return The stack trace of the exception as a string.
     */
    fun getStackTrace(throwable: Throwable): String {
        val stringWriter = StringWriter()
        throwable.printStackTrace(PrintWriter(stringWriter, true))
        val stackTrace = stringWriter.buffer.toString()
        return stackTrace
    }

    val timestamp: String
        /**
         * Get the current timestamp.
         *
         * @return The formatted timestamp.
         */
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())


    suspend fun logToFile(context: Context, tag: String?, message: String?) {
        withContext(Dispatchers.IO) {
            // The path is generated by calling getExternalFilesDir() on your Context object.
            val file = File(context.getExternalFilesDir(null), "daon-ixa.log")
            // Check if file exists and create it if it doesn't
            if (!file.exists()) {
                try {
                    // A creation failure is only logged; the append below still runs.
                    file.createNewFile()
                } catch (e: IOException) {
                    Log.e("File Creation", "Failed to create log file", e)
                }
            }
            val logSink:LogSink? = loggers[LogLevel.DEBUG]

            try {
                // Append mode keeps earlier lines, and each use block closes its writer even when
                // writing throws.
                FileWriter(file, true).use { fileWriter ->
                    BufferedWriter(
                        fileWriter
                    ).use { bufferedWriter ->
                        PrintWriter(bufferedWriter).use { writer ->
                            writer.println("$timestamp $tag: $message")
                        }
                    }
                }
            } catch (e: IOException) {
                // This failure goes straight to Log.e, not through logMessage, so it never
                // schedules another file write.
                Log.e(tag, "Failed to log message to file: $message", e)
            }
        }
    }

    /**
     * Rotates the log file.
     *
     * @param context The context.
     * @param fileName The name of the log file.
     * @return A `Result` object containing `Unit` on success, or an exception on failure.
     */
    fun rotate(context: Context, fileName: String): Result<Unit> {
        // The path is generated by calling getExternalFilesDir() on your Context object.
        val file = File(context.getExternalFilesDir(null), "daon-ixa.log")
        // Success requires the current file to exist and renameTo to report success.
        return if (file.exists()) file.renameTo(
            File(context.getExternalFilesDir(null), fileName)
        ).let { renamed ->
            if (renamed) Result.success(Unit)
            else Result.failure(Exception("Failed to rotate the log file"))
        } else {
            Log.e("LogUtils", "Current log file does not exist")
            Result.failure(Exception("Current log file does not exist"))
        }
    }

    /**
     * Filtering relies on this order; reordering the entries changes which messages pass the
     * threshold.
     */
    enum class LogLevel {
        VERBOSE,
        DEBUG,
        WARN,
        ERROR
    }

    private class DebugLogger : LogSink {
        override fun print(tag: String, message: String) {
            Log.d(tag, message)
        }
    }

    private class ErrorLogger : LogSink {
        override fun print(tag: String, message: String) {
            Log.e(tag, message)
        }
    }

    private class VerboseLogger : LogSink {
        override fun print(tag: String, message: String) {
            Log.v(tag, message)
        }
    }

    private class WarnLogger : LogSink {
        override fun print(tag: String, message: String) {
            Log.w(tag, message)
        }
    }

    internal interface LogSink {
        fun print(tag: String, message: String)
    }
}
