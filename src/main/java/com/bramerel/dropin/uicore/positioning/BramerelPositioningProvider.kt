/*
 * Wraps a positioning client and an issue report client for the UI layer, forwarding bearing,
 * location and feedback messages to an optional PositioningListener. Engine state changes are
 * pushed into a state flow on an IO coroutine scope, and once enableStateFlowCollection runs, a
 * STOPPED value detaches the positioning listener. Level-3 error feedback and some STOPPED states
 * go to a lazily built restart handler, which calls back into restartPositioning. Log upload lists
 * local records by their date string, hides names already held by an UploadTask, and routes
 * per-record results to the LogUploadCoordinator.
 */
package com.bramerel.dropin.uicore.positioning

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.bramerel.dropin.uicore.log.LogUploadCoordinator
import com.bramerel.dropin.uicore.log.LogUploadResult
import com.bramerel.dropin.uicore.log.UploadTask
import com.bramerel.positioning.api.UserFeedbackInfo
import com.bramerel.positioning.api.UserFeedbackType
import com.bramerel.positioning.api.issuereport.BramerelIssueReportClient
import com.bramerel.positioning.api.issuereport.BramerelIssueReportListener
import com.bramerel.positioning.api.issuereport.Record
import com.bramerel.positioning.api.positioning.BramerelLocation
import com.bramerel.positioning.api.positioning.BramerelPositioningClient
import com.bramerel.positioning.api.positioning.BramerelPositioningListener
import com.bramerel.positioning.api.positioning.PositioningMode
import com.bramerel.positioning.api.positioning.PositioningState
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BramerelPositioningProvider(context: Context) {
    /**
     * Both the state updates and the flow collection launch here, so they run on IO threads rather
     * than on the engine's callback thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    // State flow
    private val stateFlow = MutableStateFlow<PositioningState?>(null)
    /**
     * Holds null until the first onStateChange update lands.
     */
    internal val state: StateFlow<PositioningState?> get() = stateFlow

    private val logManager = LogUploadCoordinator(this)
    /**
     * Every task created by uploadLogs is kept here so getUnuploadedLogs can hide names already
     * queued; this class only adds to it.
     */
    internal val uploadTasks = ArrayList<UploadTask>()

    /**
     * Lazy because restartCallback is declared further down; building the handler eagerly here
     * would read restartCallback before its initializer runs.
     */
    internal val restartHandler by lazy {
        createRestartHandler(this)
    }

    internal val activeStates = listOf(PositioningState.INITIALIZING, PositioningState.RUNNING)
    /**
     * After a start call that does not return true, being in one of these states means the restart
     * failed.
     */
    private val stoppingStates = listOf(PositioningState.STOPPING, PositioningState.STOPPED)

    /**
     * Weak so the provider does not keep the Context alive; the log methods throw if it has been
     * cleared and the client still has to be created.
     */
    internal val contextRef = WeakReference(context)
    internal var positioningClient: BramerelPositioningClient? = BramerelPositioningClient.getInstance(context)
    internal var issueReportClient: BramerelIssueReportClient? = null
    /**
     * Every forward uses a safe call, so events arriving while this is null are dropped.
     */
    var positioningCallback: PositioningListener? = null

    internal val positioningListener = object : BramerelPositioningListener {
        // Provide the real-time bearing data.
        override fun onBearingChange(bearing: Float) {
            positioningCallback?.onBearingChanged(bearing)
        }

        // Handle the user feedback info send by positioning engine.
        override fun onFeedback(userFeedbackInfo: UserFeedbackInfo) {
            // Level-3 errors go to the restart handler instead of the UI; other feedback reaches
            // the UI as the code's name plus its message.
            if (userFeedbackInfo.type == UserFeedbackType.ERROR_LEVEL3) {
                // Need to restart the positioning service.
                restartHandler.handleFeedbackCode(userFeedbackInfo.code)
            } else {
                positioningCallback?.onMessage(userFeedbackInfo.code.name, userFeedbackInfo.message)
            }
        }

        override fun onLocationChange(location: BramerelLocation) {
            positioningCallback?.run {
                // The floor is the enum's ordinal, or null when the location carries no floor.
                val data = NativeLocation(
                    location.latitude,
                    location.longitude,
                    location.bramerelFloor?.ordinal,
                )

                onLocationChanged(data)
            }
        }

        override fun onPositioningModeChange(positioningMode: PositioningMode) {
            // Nothing to do ...
        }

        // Observe positioning state changed.
        override fun onStateChange(positioningState: PositioningState) {
            // Handling the positioning state in provider context.
            scope.launch {
                if (isActive) {
                    // Update the positioning state flow which won't be triggered in sequence.
                    // So that might be resulted in some state has been ignored.
                    stateFlow.update {
                        positioningState
                    }
                }
            }

            // The flow update above is asynchronous, but this restart bookkeeping runs
            // synchronously on the callback thread. For example, with a restart in progress, a
            // RUNNING event zeroes retryCount and the restart counters and clears the in-progress
            // flag.
            if (restartHandler.restartInProgress.get() && positioningState == PositioningState.RUNNING) {
                // Report the restart (recovering) state successfully.
                restartHandler.run {
                    Log.i("AndroidNative", "Restart positioning successfully.")

                    // Reset retry count.
                    retryCount = 0

                    // Reset restart state.
                    restartState.run {
                        lastFailureTime = 0L
                        windowStartTime = 0L
                        totalRestarts = 0L
                    }

                    // Reset in-progress flag.
                    restartInProgress.set(false)
                }
            } else if (positioningState == PositioningState.STOPPED && restartHandler.retryCount != 0) {
                // Retry restarting the positioning while retries remain and no restart is in progress.
                if (restartHandler.retryCount in 1..3 && !restartHandler.restartInProgress.get()) {
                    // With retryCount 1 to 3 and no restart running, another start is tried. With
                    // retryCount 4, or with a restart already running, the handler gets a null
                    // code instead. A STOPPED event with retryCount 0 falls through both branches
                    // untouched.
                    restartPositioning(this@BramerelPositioningProvider)
                } else {
                    Log.e("AndroidNative", "Restart positioning failed.")
                    restartHandler.handleFeedbackCode(null)
                }
            }

        }

        // Provide the wheelchair speed data.
        override fun onWheelchairSpeedChange(speed: Float) {
            // Nothing to do ...
        }
    }

    internal val issueReportListener = object: BramerelIssueReportListener {
        override fun onRecordUploadFailed(record: Record, message: String) {
            // The record's date string is the log name, the same form that getUnuploadedLogs
            // returns and uploadLogs matches on.
            logManager.handleResult(LogUploadResult.Failure(record.date.toString(), message))
        }

        override fun onRecordUploadSuccess(record: Record) {
            logManager.handleResult(LogUploadResult.Success(record.date.toString()))
        }
    }

    /**
     * Only STOPPED is acted on; every other value, including the initial null, is ignored.
     */
    class StateFlowCollector(
        private val provider: BramerelPositioningProvider,
    ) : FlowCollector<PositioningState?> {
        override suspend fun emit(value: PositioningState?) {
            // Observe state value event emitted from state flow.
            if (value == PositioningState.STOPPED) {
                // After this the engine no longer calls positioningListener; nothing in this class
                // adds it back.
                provider.positioningClient?.removePositioningListener(provider.positioningListener)
            }
        }
    }

    /**
     * The restart handler calls onRestart to retry a start and onFailure to surface a failure code
     * and message to the UI.
     */
    private val restartCallback = object : RestartPositioningHandler.RestartCallback {
        override fun onRestart() {
            restartPositioning(this@BramerelPositioningProvider)
        }

        override fun onFailure(code: String, msg: String) {
            Log.e("AndroidNative", "Feedback message: $code")

            positioningCallback?.onMessage(code, msg)
        }
    }

    /**
     * Registers the listener at construction, so the lazy set-up in the log methods only runs if
     * issueReportClient is later set to null.
     */
    init {
        BramerelIssueReportClient.getInstance(context).apply {
            issueReportClient = this
            addIssueReportListener(issueReportListener)
        }
    }

    companion object {
        // Restart positioning service.
        @SuppressLint("MissingPermission")
        private fun restartPositioning(provider: BramerelPositioningProvider) {
            // A null client yields a null result, which takes the same branch as a failed start.
            val result = provider.positioningClient?.start()

            // When start does not return true, a STOPPING or STOPPED engine is treated as a failed
            // restart. Any other state is treated as recovered, and the counters are reset just as
            // in onStateChange.
            if (result != true) {
                // In context of the positioning should not be in the `STOPPING` or `STOPPED` state.
                if (provider.stoppingStates.contains(provider.positioningClient?.getState())) {
                    Log.e("AndroidNative", "Restart positioning failed.")

                    provider.restartHandler.handleFeedbackCode(null)
                } else {
                    // Report the restart successfully.
                    // Reset the restart configuration.
                    provider.restartHandler.run {
                        Log.i("AndroidNative", "Restart positioning successfully.")

                        // Reset retry count.
                        retryCount = 0

                        // Reset restart state.
                        restartState.run {
                            lastFailureTime = 0L
                            windowStartTime = 0L
                            totalRestarts = 0L
                        }

                        // Reset in-progress flag.
                        restartInProgress.set(false)
                    }
                }
            }
        }

        private fun createRestartHandler(provider: BramerelPositioningProvider): RestartPositioningHandler {
            return RestartPositioningHandler(provider.restartCallback)
        }
    }

    /**
     * Returns record names not yet claimed by any upload task, or an empty list if no client is
     * available.
     */
    fun getUnuploadedLogs(): List<String> {
        // Initialize issue report client if necessary.
        if (issueReportClient == null) {
            val context = contextRef.get() ?: throw NullPointerException("Context might be recycled.")
            if (issueReportClient == null) {
                BramerelIssueReportClient.getInstance(context).apply {
                    issueReportClient = this
                    addIssueReportListener(issueReportListener)
                }
            }
        }

        // Example: local records A, B and C plus one task holding [B] give [A, C]. Each name is
        // checked against every task's names.
        return issueReportClient?.listLocalRecords()?.map { it.date.toString() }?.filter { fileName ->
            uploadTasks.all { task ->
                fileName !in task.logNames
            }
        } ?: emptyList()
    }

    /**
     * Starts uploads for the given names; results arrive asynchronously through
     * issueReportListener.
     */
    fun uploadLogs(logFiles: List<String>) {
        // Initialize issue report client if necessary.
        if (issueReportClient == null) {
            val context = contextRef.get() ?: throw NullPointerException("Context might be recycled.")
            if (issueReportClient == null) {
                BramerelIssueReportClient.getInstance(context).apply {
                    issueReportClient = this
                    addIssueReportListener(issueReportListener)
                }
            }
        }

        // Only records whose date string appears in logFiles are uploaded; requested names without
        // a local record are silently skipped.
        val outstandingRecords = issueReportClient?.listLocalRecords()?.filter { record ->
            record.date.toString() in logFiles
        }

        // No task is created when nothing matches, so an empty or unknown list leaves uploadTasks
        // unchanged.
        if (!outstandingRecords.isNullOrEmpty()) {
            // Create the upload task.
            val task = UploadTask(logFiles)
            uploadTasks.add(task)
            // Added to both lists: the provider's copy drives filtering, and the coordinator's
            // copy is matched against upload results.
            logManager.tasks.add(task)

            // Upload pending logs.
            outstandingRecords.forEach { record ->
                issueReportClient?.uploadRecord(record)
            }
        }
    }

    /**
     * Must be called before STOPPED can detach the listener. Each call launches another collector,
     * which keeps running because a StateFlow never completes.
     */
    internal fun enableStateFlowCollection() {
        scope.launch {
            stateFlow.collect(StateFlowCollector(this@BramerelPositioningProvider))
        }
    }
}
