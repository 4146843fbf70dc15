/*
 * Collects per-log upload results into the pending task that lists each log name. Once every log
 * of a task has a result, it marks the task finished, drops the task from the provider's upload
 * list and from its own list, and hands all results to the provider's callback.
 */
package com.bramerel.dropin.uicore.log

import com.bramerel.dropin.uicore.positioning.BramerelPositioningProvider

class LogUploadCoordinator(val positioningProvider: BramerelPositioningProvider) {
    val tasks: ArrayList<UploadTask> = arrayListOf()

    fun handleResult(result: LogUploadResult) {
        // The task id is the "&"-joined list of its log names
        val task = tasks.firstOrNull { it.results.containsKey(result.logName) }
        if (task?.results?.containsKey(result.logName) == true) {
            task.results[result.logName] = result
        }
        task?.let { t ->
            val resultsNotNull =
                t.results.values.filterNotNull()
            // For logNames ["a", "b"], one result leaves the count at 1 and the task stays
            // pending. The second result makes the count 2, so the task completes.
            if (resultsNotNull.size == t.logNames.size) {
                t.updateStatus(LogTaskStatus.FINISH)
                completeTask(t, resultsNotNull)
            }
        }
    }

    private fun completeTask(
        task: UploadTask,
        resultNotNull: List<LogUploadResult>,
    ) {
        val uploadTask = positioningProvider.uploadTasks.firstOrNull { t -> t.taskId == task.taskId }
        uploadTask?.let { positioningProvider.uploadTasks.remove(uploadTask) }
        positioningProvider.positioningCallback?.onLogsUpdated(resultNotNull)
        tasks.remove(task)
    }
}
