/*
 * Tracks one multi-log upload, whose id is the log names joined by "&".
 */
package com.bramerel.dropin.uicore.log

class UploadTask(val logNames: List<String>) {
    val taskId: String
    val results: LinkedHashMap<String, LogUploadResult?> = LinkedHashMap()
    private var status: LogTaskStatus = LogTaskStatus.IDLE

    init {
        taskId = logNames.joinToString("&")
        // A null slot marks a log still awaiting its result; the coordinator counts only non-null
        // entries.
        logNames.forEach { n ->
            results[n] = null
        }
    }

    fun updateStatus(status: LogTaskStatus) {
        this.status = status
    }
}
