/*
 * Detects when outdoor fixes fall inside one of the estimator's polygons and notifies listeners.
 * onDataReceived sends non-indoor fixes to checkFenceEntry, which sets insideFence on the first
 * hit and calls onExit. In GLOBAL_LOCATE, onPositionChanged then runs runDoubleCheck, which calls
 * onEnter and schedules the flag's reset. initTaskProcessor must run before any position event so
 * that params is loaded.
 */
package com.bramerel.positioning

import java.util.concurrent.atomic.AtomicBoolean

import org.maplibre.geojson.Point

class FenceLocateController(
    scopes: ServiceRegistry,
    counters: ThrottledEventCounter,
    private val positioningState: FusionInputs,
) : LifecycleComponent(
    FenceLocateController::class.java.simpleName,
    scopes,
    counters
), PositionListener2, PositioningListener4 {

    //out to in
    private val insideFence = AtomicBoolean(false)

    /**
     * Set in initTaskProcessor; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Volatile
    private lateinit var params: FloorChangeDetectorParams

    override fun doStart() {
        FloorChangeDetectorParams.noop()
    }

    override fun doStop() {
        insideFence.set(false)
    }

    override fun onStatusChanged(result: WifiPositioningResult, mode: LocateMode) {

        executeIf(
            mode == LocateMode.GLOBAL_LOCATE && positioningState.sampler.sensorState?.isIndoor() == false
        ) {
            noOpAction()
        }

    }

    private fun noOpAction() {
    }

    override fun onPositionChanged(mode: LocateMode, result: WifiReading) {

        // A null sensorState makes the comparison null == false, which is false, so nothing runs
        // while the sensor state is unknown.
        executeIf(
            mode == LocateMode.GLOBAL_LOCATE && positioningState.sampler.sensorState?.isIndoor() == false
        ) {
            runDoubleCheck()
        }
    }

    private fun runDoubleCheck() {

        val delayMs = params.doubleCheckDurationMs

        // The delayed task clears the flag after doubleCheckDurationMs, so a later fix can trigger
        // entry again.
        if (insideFence.get()) {

            submitDelayTask(DOUBLE_CHECK_TASK, delayMs) {
                resetInsideFence()
            }

            eventListeners.forEach {
                (it as LocationStateListener).onEnter(
                    OutdoorFloorId(),
                    FloorChangeReason.HORIZONTAL_O2I
                )
            }
        }
    }

    private fun checkFenceEntry(fix: BluePoint) {

        if (insideFence.get()) {

            return
        }

        // The first polygon that contains the fix wins; an empty estimator map yields null.
        val targetPolygon = positioningState.estimator.latestById.values.toSet().find {
            GeoMath.isPointInMultiPolygon(
                Point.fromLngLat(fix.longitude, fix.latitude),
                it.shape
            )
        }

        if (targetPolygon == null) {

            return
        }

        insideFence.set(true)

        // Each listener must be a LocationStateListener, or the cast throws.
        eventListeners.forEach {
            (it as LocationStateListener).onExit(
                OutdoorFloorId(),
                FloorChangeReason.HORIZONTAL_O2I
            )
        }
    }

    private fun resetInsideFence() {
        insideFence.set(false)
    }

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        params = positioningState.source.floorChangeParams
    }

    override fun onDataReceived(fix: BluePoint) {
        executeIf(!fix.floor.isIndoor()) {
            checkFenceEntry(fix)
        }
    }

    companion object {
        private const val DOUBLE_CHECK_TASK = "I2O_DOUBLE_CHECK"
    }
}
