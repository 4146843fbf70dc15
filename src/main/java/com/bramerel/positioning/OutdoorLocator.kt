package com.bramerel.positioning

import android.content.Context
import org.maplibre.geojson.Point

/**
 * Outdoor positioning controller that follows outdoor fixes and WiFi results
 * and moves the position by sensor displacements.
 */
class OutdoorLocator(
    @JvmField val context: Context,
    registry: ServiceRegistry,
    counter: ThrottledEventCounter,
    positioningContext: PositioningContext,
    val engineConfig: DelegatingPositioningSource,
    locationDispatcher: LocationDispatcher,
    @JvmField val quotaManager: FixRequestManager,
) : PositioningController3(
    OutdoorLocator::class.java.simpleName,
    registry,
    counter,
    positioningContext.sampler,
    locationDispatcher
),
    GeoStateListener, ReadingListener, PositionListener4, LocationStateListener {
    val engine2 = positioningContext.inputs

    @Volatile
    var indoorSession: OutdoorPositioningEngineParams = engine2.source.confidenceTracker

    val emptyResult = OutdoorFloorId()

    @JvmField val rescanKey = "${name}_rescan_while_quota_empty"
    val quotaRescanTask = WeakGpsSignalHandler(this)
    @JvmField val quotaListener = IndoorEventHandler(this)

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        // The tracker is re-read on each init, so a restart picks up the current one.
        indoorSession = engine2.source.confidenceTracker
    }

    override fun acceptData(data: PositioningResult): Boolean {
        // A not-running locator or an indoor fix is rejected before any state changes.
        if (!isRunning()) {
            AppLogger.logError("${name}未启动，无法开始定位。", name)
            return false
        }
        if (data.bluePoint.floor.isIndoor()) {
            AppLogger.logError("定位结果的楼层id:${data.bluePoint.floor} 不是室外，无法开始定位。", name)
            return false
        }

        // Read the latest engine state.
        val (params, state) = engineConfig.delegate.latestReading()
        params.toString()
        state.toString()

        // Switch to initializing and publish the outdoor fix.
        updateMode(FloorChangeState.INITIALIZING)
        dispatchOutdoor(data)
        // quotaRescanTask is the only listener passed with this fix request.
        quotaManager.requestFix(quotaManager.fixHelper, listOf(quotaRescanTask))
        return true
    }

    /**
     * Moves the last position by a displacement on the worker, keeping its floor.
     */
    fun applyReading(reading: Displacement) {
        execute { applyReadingToFix(reading, this) }
    }

    /**
     * Processes a WiFi location result when outdoors.
     */
    fun handleLocationRequest(locationWiFi: WifiPositioningResult) {

        // Report a floor change when the WiFi result is on another floor.
        if (lastPosition != null && lastPosition!!.floor != locationWiFi.floorId) {
            // The floor change is reported only when a previous position exists and the WiFi floor
            // differs from it.
            updateLocation(locationWiFi.floorId, FloorChangeReason.LOCATE)
        }

        // Analyze potential state transitions from the search result.
        val nextOffset = strategy.resolve(locationWiFi.floorId)
        val res = PositioningHelpers.buildRecord(locationWiFi)
        val floorInfo = locationWiFi.floorId.floorId
        if (nextOffset != null) {
            "将使用$nextOffset"
        }
        floorInfo.toString()

        // Trigger navigation data broadcast.
        updateMode(FloorChangeState.INITIALIZING)
        notifyDataUpdate(res)
    }

    /**
     * Applies a displacement on the worker.
     */
    override fun onEvent(event: Displacement) {
        // processReading calls applyReading, which queues another task, so the displacement is
        // applied two worker hops later.
        execute { processReading(this, event) }
    }

    /**
     * Applies a displacement on the worker.
     */
    override fun onReadingChanged(event: Displacement) {
        execute { processReadingChange(this, event) }
    }

    /**
     * Handles a positioning result on the worker.
     */
    override fun handleData(da1: PositioningResult) {
        execute { handleDataInternal(this, da1) }
    }

    /**
     * Reports the floor change as a move to the outdoor floor.
     */
    override fun onEnter(d3: LocationFix, c3: FloorChangeReason) {
        // Whatever floor d3 is, the change is reported with the outdoor floor.
        handleFloorChange(d3, c3)
    }

    /**
     * Handles a floor change reported by the engine.
     */
    override fun onExit(d3: LocationFix, c3: FloorChangeReason) {
        handleTransition(d3, c3)
    }

    /**
     * Schedules the floor change handling for non-indoor floors and the state log.
     */
    fun handleTransition(d3: LocationFix, c3: FloorChangeReason) {
        // Non-indoor floors are handled on the worker.
        executeIf(!d3.isIndoor()) { handleEnter(d3, c3, this) }

        // Maintain log of structural layer events related to outdoor tracking.
        execute { logStateChange(d3, c3, this) }
    }

    /**
     * Reports the change with the outdoor floor on the worker.
     */
    fun handleFloorChange(d3: LocationFix, c3: FloorChangeReason) {
        execute {
            updateLocationOnChange(d3, c3, this)
        }
    }

    override fun doStart() {
        OutdoorPositioningEngineParams.initialize()
    }

    /**
     * Identifies the default result state for outdoor tracking contexts.
     */
    override fun createResult(): AdState {
        return AdState.OUTDOOR
    }

    fun dispatchOutdoor(da1: PositioningResult) {
        execute {
            dispatchOutdoorResult(da1, this)
        }
    }

    private companion object {

        fun applyReadingToFix(reading: Displacement, n: OutdoorLocator) {
            reading.toString()
            val name = n.name
            val pt = n.lastPosition
            // Without a last position, the displacement is dropped.
            if (pt != null) {
                val bearing = reading.bearing
                val distance = reading.length
                val pt2 = Point.fromLngLat(pt.longitude, pt.latitude)
                val point = GeoMath.offsetPoint(pt2, distance, bearing)
                // also runs before submitPosition receives the copy, so lastPosition already holds
                // the moved point. The floor is kept and the timestamp is the current time.
                n.submitPosition(
                    pt.copy(
                        latitude = point.latitude(),
                        longitude = point.longitude(),
                        timestamp = System.currentTimeMillis()
                    ).also { n.lastPosition = it }
                )
            }
        }

        fun processReading(n: OutdoorLocator, reading: Displacement) = n.applyReading(reading)

        fun processReadingChange(n: OutdoorLocator, reading: Displacement) = n.applyReading(reading)

        fun handleDataInternal(n: OutdoorLocator, da1: PositioningResult) {
            val name = n.name
            val wifi = da1.wifiResult
            // A WiFi result takes precedence over the blue point.
            if (wifi != null) {
                n.handleLocationRequest(wifi)
            } else {
                n.dispatchOutdoor(da1)
            }
        }

        fun handleEnter(d3: LocationFix, c3: FloorChangeReason, n: OutdoorLocator) {
            d3.toString()
            c3.toString()
            val name = n.name
            // Only APPROACH restarts fixing, with a forced alarm and the entering-indoor message.
            when (c3) {
                FloorChangeReason.APPROACH -> {
                    // Restart location fixing with the entering-indoor message.
                    val msg = n.context.getString(R.string.global_location_fix_on_entering_indoor)
                    FixRequestManager.restartFix(n.quotaManager, true, msg, listOf(n.quotaListener))
                }
                else -> {}
            }
            // Pass the floor change on to the engine.
            n.engine.dispatchFix(d3, c3)
        }

        fun logStateChange(d3: LocationFix, c3: FloorChangeReason, n: OutdoorLocator) {
            if (d3.isIndoor()) {
                d3.toString()
                c3.toString()
                val name = n.name
            }
        }

        fun updateLocationOnChange(d3: LocationFix, c3: FloorChangeReason, n: OutdoorLocator) {
            d3.toString()
            c3.toString()
            val name = n.name
            n.updateLocation(n.emptyResult, c3)
        }

        fun dispatchOutdoorResult(da1: PositioningResult, n: OutdoorLocator) {
            da1.toString()
            val name = n.name
            val bluePoint = da1.bluePoint
            val res = n.emptyResult
            // The fix's own floor is replaced by the outdoor floor before it is submitted and
            // stored.
            n.submitPosition(
                bluePoint.copy(
                    floor = res,
                    timestamp = System.currentTimeMillis(),
                ).also { n.lastPosition = it }
            )
            // This checks the original floor, so an indoor blue point arriving via handleData
            // leaves the mode unchanged.
            if (!da1.bluePoint.floor.isIndoor()) {
                n.updateMode(FloorChangeState.OUTDOOR)
            }
        }
    }
}
