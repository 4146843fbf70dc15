/*
 * Outcome of one log's upload, keyed by log name; failures carry a message.
 */
package com.bramerel.dropin.uicore.log

sealed class LogUploadResult(val logName: String) {
    class Success(val name: String) : LogUploadResult(name)

    class Failure(val name: String, val errorMessage: String) : LogUploadResult(name)
}
