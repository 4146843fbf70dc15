/*
 * Turns step readings into Displacements. Each StepCounterReading is paired with the current
 * bearing from the sampler and the step length from params, and the result goes to every
 * ReadingListener. initTaskProcessor must run before doStart or onUpdate, since params is a
 * lateinit field that is only assigned there.
 */
package com.bramerel.positioning

import kotlinx.coroutines.runBlocking

class DisplacementProvider(
    coroutineScopes: ServiceRegistry,
    throttledEventCounter: ThrottledEventCounter,
    val source: FusionInputs
) :
    LifecycleComponent(
        DisplacementProvider::class.java.simpleName,
        coroutineScopes,
        throttledEventCounter
    ), SensorListener {

    /**
     * Marked volatile so the params assigned in initTaskProcessor are visible to whichever thread
     * later reads them.
     */
    @Volatile
    lateinit var params: StepParams

    override fun onUpdate(internalReading: Timestamped) {

        // Readings of any other type are skipped.
        executeIf(internalReading is StepCounterReading) {
           emitDisplacement(this, internalReading)
        }
    }

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        // runBlocking holds the calling thread until the step parameters have loaded from the
        // context.
        params = runBlocking {
            loadStepParams(source.source.context)
        }
    }

    override fun doStart() {
        params.reset()
    }

    private companion object {
        private fun emitDisplacement(
            runner: DisplacementProvider,
            stepCounterReading: Timestamped
        ) {
            val name: String = runner.name
            val azimuthState: BearingReading = runner.source.sampler.currentConfig
            val bearingRadians: Float = azimuthState.bearing

            // Compute displacement
            val stepLength: Double = runner.params.stepLength

            // Uses getOffset, the reading's raw timestamp, so two steps with the same offset
            // produce equal displacements.
            val displacement =
                Displacement(bearingRadians, stepLength, stepCounterReading.getOffset())

            displacement.toString()
            // Every registered listener is cast to ReadingListener.
            for (readingListener2 in runner.eventListeners) {
                (readingListener2 as ReadingListener).onReadingChanged(displacement)
            }
        }
    }
}
