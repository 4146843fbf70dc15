package com.bramerel.dropin.uicore.positioning

import com.bramerel.positioning.api.UserFeedbackCode
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Handler class for managing positioning restart attempts and the delayed restart timer.
 *
 * Failed initializations are retried a limited number of times. After that, or when
 * WiFi is not ready, a failure is reported to the callback and a restart is scheduled
 * after a fixed interval.
 */
class RestartPositioningHandler(
    internal val callback: RestartCallback
) {
    /**
     * Callback interface for restart positioning operations.
     */
    interface RestartCallback {
        /**
         * Called when a restart timer expires and positioning should be restarted.
         */
        fun onRestart()
        
        /**
         * Called when restart operation fails.
         *
         * @param reason Short reason code for the failure
         * @param detailedMessage User-facing error message
         */
        fun onFailure(reason: String, detailedMessage: String)
    }
    
    /**
     * Feedback messages for restart failure scenarios.
     */
    enum class Feedback(val message: String) {
        /** Positioning is not ready */
        POSITIONING_NOT_READY("Restart positioning failed, please try again after a few minutes."),
    }
    
    /**
     * State tracking for restart timing.
     *
     * @property lastFailureTime Timestamp of the most recent failure
     */
    class RestartState {
        var lastFailureTime: Long = 0
        var totalRestarts: Long = 0
        var windowStartTime: Long = 0
        var suspendTime: Long = 0
        var resumeTime: Long = 0
    }
    
    /**
     * Coroutine scope for the restart timer.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    
    /**
     * Maximum number of automatic restart attempts before giving up.
     */
    private val maxRetries = 3
    
    /**
     * Interval before a restart after a reported failure, in milliseconds.
     * Currently set to 5 minutes (300,000 ms).
     */
    internal val restartIntervalMillis: Long = 5 * 60 * 1000L // 5 minutes
    
    /**
     * State tracking for restart timing.
     */
    internal val restartState = RestartState()
    
    /**
     * Current retry attempt count.
     */
    internal var retryCount = 0
    
    /**
     * Active restart timer job.
     */
    internal var restartJob: Job? = null
    
    /**
     * Set once a restart failure has been reported.
     */
    internal val restartInProgress = AtomicBoolean(false)
    
    /**
     * Starts a restart timer with the specified delay.
     *
     * If a restart timer is already running, it will be cancelled and replaced
     * with a new timer using the specified delay.
     *
     * @param interval Delay before restart in milliseconds
     */
    fun launchRestartTimer(interval: Long) {
        // Cancelling before relaunching keeps at most one pending restart. Each new failure pushes
        // onRestart back by a full interval instead of adding another call.
        restartJob?.cancel()
        restartJob = scope.launch {
            // A job cancelled while waiting here never reaches onRestart.
            delay(interval)
            // Ask the callback to restart the positioning
            callback.onRestart()
        }
    }
    
    /**
     * Handles user feedback codes from positioning service initialization.
     *
     * Retries are counted until [maxRetries] is exceeded. Once exceeded, or for
     * WIFI_NOT_READY, the failure is reported and a delayed restart is scheduled.
     *
     * @param feedbackCode The feedback code indicating the initialization issue
     */
    fun handleFeedbackCode(feedbackCode: UserFeedbackCode?) {
        // With maxRetries at 3, other codes only count up on the first four calls (retryCount 0 to
        // 3), and the fifth reports. WIFI_NOT_READY reports at once, whatever the count.
        if (retryCount > maxRetries || feedbackCode == UserFeedbackCode.WIFI_NOT_READY) {
            if (!restartInProgress.get()) restartInProgress.compareAndSet(false, true)
            
            // The failure is reported before the timer is replaced, so onFailure runs on every
            // qualifying code even while a restart is pending.
            callback.onFailure(
                reason = Feedback.POSITIONING_NOT_READY.name,
                detailedMessage = Feedback.POSITIONING_NOT_READY.message
            )
            
            restartState.lastFailureTime = System.currentTimeMillis()
            // The restart runs 300,000 ms after the latest reported failure.
            launchRestartTimer(restartIntervalMillis)
            return
        }
        
        // This is never reached once retryCount passes maxRetries, so from then on every code
        // reports a failure and reschedules the restart.
        retryCount++
    }
    
}
