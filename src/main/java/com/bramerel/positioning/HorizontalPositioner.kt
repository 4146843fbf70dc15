/*
 * Indoor horizontal location provider built on BaseLocationProvider. It accepts positioning
 * results, stores them as the last fix and starts SessionController orchestrators that pair an
 * observation or indoor-state handler with the Wi-Fi ContextSensor. Floor changes reported by
 * listeners go through applyPosition, which stays in indoor horizontal mode on the same floor and
 * otherwise resolves the mode again through the strategy. Callbacks such as handleData,
 * handleSample and onUpdate do their work inside execute. Nearly every step first needs
 * lastPosition and does nothing without it.
 */
package com.bramerel.positioning

import android.content.Context

class HorizontalPositioner private constructor(
    context: Context,
    serviceRegistry: ServiceRegistry,
    counter: ThrottledEventCounter,
    positioningContext: PositioningContext,
    barrierTileManager: BarrierTileManager,
    fixRequestManager: FixRequestManager,
    positionTracker: PositionTracker2,
    positioningSource: DelegatingPositioningSource,
    recoveryGate: PendingSampleQueue,
    locationDispatcher: LocationDispatcher,
    floorDetector: FloorDetector,
    private val wifiLocator: ContextSensor,
) : BaseLocationProvider(
    HorizontalPositioner::class.java.simpleName,
    serviceRegistry,
    counter,
    positioningContext.sampler,
    recoveryGate,
    barrierTileManager,
    positionTracker,
    locationDispatcher,
    wifiLocator
), LocationStateListener, FeedbackListener, DataSink {

    /**
     * Builds a new ContextSensor, so the same instance is both the base class argument and this
     * class's wifiLocator.
     */
    constructor(
        context: Context,
        serviceRegistry: ServiceRegistry,
        counter: ThrottledEventCounter,
        positioningContext: PositioningContext,
        barrierTileManager: BarrierTileManager,
        fixRequestManager: FixRequestManager,
        positionTracker: PositionTracker2,
        positioningSource: DelegatingPositioningSource,
        recoveryGate: PendingSampleQueue,
        locationDispatcher: LocationDispatcher,
        floorDetector: FloorDetector,
    ) : this(
        context,
        serviceRegistry,
        counter,
        positioningContext,
        barrierTileManager,
        fixRequestManager,
        positionTracker,
        positioningSource,
        recoveryGate,
        locationDispatcher,
        floorDetector,
        ContextSensor(serviceRegistry, counter, context),
    )

    /**
     * This is the same PositionTracker2 that is passed to the base class.
     */
    @JvmField val positionPublisher = positionTracker
    @JvmField val sensorLocator: PeriodicWifiScanTask
    private val fusionInputs: FusionInputs

    /**
     * sensorLocator must be built before it is registered. wifiLocator and sensorLocator become
     * dependencies and listen to this provider in both directions, and floorDetector events also
     * reach sensorLocator.
     */
    init {
        sensorLocator = PeriodicWifiScanTask(
            serviceRegistry,
            counter,
            context,
            positioningContext.source.scanSettings,
            positioningSource,
            fixRequestManager,
            wifiLocator,
        )
        fusionInputs = positioningContext.inputs
        addDependency(wifiLocator, true)
        addDependency(sensorLocator, true)
        wifiLocator.addEventListener(this)
        sensorLocator.addEventListener(this)
        addEventListener(wifiLocator)
        addEventListener(sensorLocator)
        floorDetector.addEventListener(sensorLocator)
    }

    /**
     * Returns false with no side effects when the provider is not running or the floor is not
     * indoor. Otherwise it rescans Wi-Fi, sets INITIALIZING, applies the fix and starts a session
     * around this result.
     */
    override fun acceptData(result: PositioningResult): Boolean {
        if (!isRunning()) {
            AppLogger.logError("${name}未启动，无法开始定位。", name)
            return false
        }
        if (!result.bluePoint.floor.isIndoor) {
            AppLogger.logError("定位结果的楼层id:${result.bluePoint.floor} 不是室内楼层，无法开始定位。", name)
            return false
        }
        sensorLocator.scheduleWifiRescan()
        updateMode(FloorChangeState.INITIALIZING)
        applyFix(result.bluePoint)
        addOrchestrator(
            SessionController(
                manager,
                taskScheduler,
                result.bluePoint.floor,
                recoveryGate,
                fusionInputs.estimator,
                listOf(
                    ObservationHandler(this, result),
                    wifiLocator
                )
            )
        )
        return true
    }

    /**
     * Does nothing until a fix exists. The stored fix keeps its current floor, so this call never
     * changes floor; only indoor results are published.
     */
    fun updateFromResult(result: PositioningResult) {
        val fix = lastPosition ?: return
        val currentFloor = fix.floor
        lastPosition = result.bluePoint.copy(floor = currentFloor)
        if (result.bluePoint.floor.isIndoor) {
            result.toString()
            // A Wi-Fi result is dispatched against the current floor; without one, the blue point
            // is handled as an indoor fix.
            result.wifiResult?.let { wifiResult -> positionPublisher.dispatchRequest(currentFloor, wifiResult) }
                ?: positionPublisher.handleIndoorFix(
                    result.bluePoint
                )
        }
    }

    /**
     * In PF_RECOVERY the PositioningController4 orchestrator is stopped first. Results carrying
     * Wi-Fi data go to handleSample; the rest restart positioning through acceptData.
     */
    override fun handleData(result: PositioningResult) {
        execute {
            name
            if (config.currentEnvironment == FloorChangeState.PF_RECOVERY) {
                stopOrchestrator(PositioningController4::class.java.simpleName)
            }
            result.wifiResult?.let {
                handleSample(it)
            } ?: run {
                updateMode(FloorChangeState.INITIALIZING)
                acceptData(result)
            }

        }
    }

    override fun createResult(): AdState = AdState.HORIZONTAL_PF

    /**
     * Each listener is cast to SensorListener, so a listener that does not implement it throws
     * ClassCastException.
     */
    override fun resetState() {
        execute {
            eventListeners.forEach { (it as SensorListener).onReset() }
        }
    }

    /**
     * Moves the provider to an outdoor floor with reason LOCATE, through the same path as any
     * floor change.
     */
    fun restart() {
        execute {
            name
            applyPosition(OutdoorFloorId(), FloorChangeReason.LOCATE)
        }
    }

    /**
     * A HORIZONTAL_PF mode starts a session with IndoorStateHandler. Any other mode, including
     * null, restarts positioning from the last fix with no Wi-Fi result.
     */
    fun onModeSwitch(floorId: LocationFix, reason: FloorChangeReason) {
        floorId.toString()
        reason.toString()
        val mode = strategy.resolve(floorId)
        if (AdState.HORIZONTAL_PF == mode) {
            addOrchestrator(
                SessionController(
                    manager,
                    taskScheduler,
                    floorId,
                    recoveryGate,
                    fusionInputs.estimator,
                    listOf(
                        IndoorStateHandler(this),
                        wifiLocator
                    )
                )
            )
        } else {
            lastPosition?.let { fix ->
                val buildingId = floorId.position
                if (mode != null) {
                    val message = "将使用${mode}"
                    message
                }
                buildingId.toString()
                updateMode(FloorChangeState.INITIALIZING)
                acceptData(PositioningResult(fix, null))
            }
        }
    }

    /**
     * Exits are forwarded unchanged to forwardFloorChange.
     */
    override fun onExit(floorId: LocationFix, reason: FloorChangeReason) {
        forwardFloorChange(floorId, reason)
    }

    override fun onEnter(floorId: LocationFix, reason: FloorChangeReason) {
        execute {
            applyPosition(floorId, reason)
        }

    }

    override fun onFeedbackEvent(event: FeedbackEvent) {
        execute {
            sendFeedback(event, name, eventListeners)
        }

    }

    /**
     * While in PF_RECOVERY the mode is left as it is.
     */
    fun onIndoorHorizontal(floorId: LocationFix, reason: FloorChangeReason) {
        reason.toString()
        floorId.toString()
        if (config.currentEnvironment != FloorChangeState.PF_RECOVERY) {
            updateMode(FloorChangeState.INDOOR_HORIZONTAL)
        }
    }

    /**
     * Dispatches to the engine only when a last fix exists.
     */
    fun forwardFloorChange(floorId: LocationFix, reason: FloorChangeReason) {
        execute {
            floorId.toString()
            reason.toString()
            name
            lastPosition?.let {
                engine.dispatchFix(floorId, reason)
            }
        }

    }

    fun applyResult(result: PositioningResult) {
        result.toString()
        updateFromResult(result)
    }

    /**
     * currentFloor is read before updateLocation, so the comparison uses the floor held before
     * this change. Without a fix the call does nothing.
     */
    fun applyPosition(floorId: LocationFix, reason: FloorChangeReason) {
        floorId.toString()
        reason.toString()
        val fix = lastPosition ?: return
        val currentFloor = fix.floor
        updateLocation(floorId, reason)
        if (currentFloor == floorId) {
            onIndoorHorizontal(floorId, reason)
            return
        }
        onModeSwitch(floorId, reason)
    }

    /**
     * Needs a last fix. A sample from another floor first updates the location with reason LOCATE.
     */
    fun handleSample(wifiResult: WifiPositioningResult) {
        execute {
            wifiResult.toString()
            name
            lastPosition?.let { fix ->
                if (fix.floor != wifiResult.floorId) {
                    updateLocation(wifiResult.floorId, FloorChangeReason.LOCATE)
                }
                val result = PositioningHelpers.buildRecord(wifiResult)
                val floorId = wifiResult.floorId
                val mode = strategy.resolve(floorId)
                if (AdState.HORIZONTAL_PF == mode) {
                    // A new session starts when the fix's position matches the sample's building
                    // or the floor is not cached for the estimator; otherwise the record is
                    // applied to the current session.
                    if (fix.floor.position == wifiResult.floorId.building || !FixCacheUtils.isFixCached(
                            wifiResult.floorId,
                            fusionInputs.estimator
                        )
                    ) {
                        addOrchestrator(
                            SessionController(
                                manager,
                                taskScheduler,
                                result.bluePoint.floor,
                                recoveryGate,
                                fusionInputs.estimator,
                                listOf(
                                    ObservationHandler(this, result),
                                    wifiLocator
                                )
                            )
                        )
                    } else {
                        applyResult(result)
                    }
                } else {
                    // Any mode other than HORIZONTAL_PF, including null, restarts positioning
                    // through acceptData with the built record.
                    val building = floorId.building
                    if (mode != null) {
                        val message = "将使用${mode}"
                        message
                    }
                    building.toString()
                    updateMode(FloorChangeState.INITIALIZING)
                    acceptData(result)
                }
            }
        }

    }

    /**
     * Starts a fresh indoor-state session on the floor of the last fix, if there is one.
     */
    override fun onUpdate() {
        execute {
            lastPosition?.let { fix ->
                addOrchestrator(
                    SessionController(
                        manager,
                        taskScheduler,
                        fix.floor,
                        recoveryGate,
                        fusionInputs.estimator,
                        listOf(
                            IndoorStateHandler(this),
                            wifiLocator
                        )
                    )
                )
            }
        }
    }
}
