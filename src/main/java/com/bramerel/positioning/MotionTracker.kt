/*
 * Turns displacement samples into MOVING and STOPPED results for event listeners. A sample of
 * non-zero length reports MOVING when the state is null or STOPPED. It then submits a delayed task
 * under a fixed name whose action reports STOPPED after 2000 ms. Both listener interfaces feed the
 * same path, and doStop clears the state.
 */
package com.bramerel.positioning

class MotionTracker(
    scope: ServiceRegistry,
    stateHolder: ThrottledEventCounter,
    private val config: PositioningManager
) : LifecycleComponent(
    MotionTracker::class.java.simpleName,
    scope,
    stateHolder
), ReadingListener, PositionListener4 {

    /**
     * Null means nothing has been seen since creation or the last stop, and handleDisplacement
     * treats it like STOPPED.
     */
    @Volatile private var state: DetectorState? = null
    @Volatile private lateinit var params: MoveDetectorParams

    companion object {
        private const val STATIONARY_ALARM_TASK = "STOP_NOTIFY_TASK"
        private const val DEFAULT_STOP_THRESHOLD_MS = 2000L
    }

    override fun onEvent(sample: Displacement) { onSampleReceived(sample) }
    override fun onReadingChanged(sample: Displacement) { onSampleReceived(sample) }

    /**
     * params is lateinit, so doStart fails if it runs before this.
     */
    override fun initTaskProcessor() {
        super.initTaskProcessor()
        params = config.trackLogger
    }

    override fun doStart() {
        MoveDetectorParams.defaults()
    }

    override fun doStop() {
        state = null
    }

    /**
     * The condition given to executeIf is false only for a length of exactly 0.0.
     */
    private fun onSampleReceived(sample: Displacement) = executeIf(sample.length != 0.0) {
        handleDisplacement()
    }

    private fun handleDisplacement() {
        // Example: a sample after a STOPPED report notifies MOVING, and a second sample while
        // MOVING sends nothing and only submits the delayed task again.
        if (state == null || state == DetectorState.STOPPED) {
            state = DetectorState.MOVING
            eventListeners.forEach { (it as ResultListener).onResult(DetectorState.MOVING) }
        }
        submitDelayTask(STATIONARY_ALARM_TASK, DEFAULT_STOP_THRESHOLD_MS) {
            notifyStopped()
        }
    }

    /**
     * Every event listener is cast to ResultListener, so a listener of another type throws
     * ClassCastException.
     */
    private fun notifyStopped() {
        state = DetectorState.STOPPED
        eventListeners.forEach { (it as ResultListener).onResult(DetectorState.STOPPED) }
    }
}
