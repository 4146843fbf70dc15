/*
 * Indoor location provider built on BaseLocationProvider. It connects a stationary-state reporter,
 * a vertical floor-change handler and a particle filter engine, and turns floor-change events into
 * floor switches, FloorChangeState mode updates and new PositionTracker orchestrators. A
 * positioning result that carries a wifi floor fix switches the floor and reseeds the floor
 * locator, and a result without one restarts positioning through acceptData. Candidate floors and
 * paired floor events ask FixRequestManager for a fix on given floors. The callbacks either
 * publish the fix or fall back to the outdoor floor or to a fix request with a message. Most entry
 * points wrap their work in execute, and switchFloor and publishResult are called from inside
 * those blocks.
 */
package com.bramerel.positioning

import android.content.Context

class IndoorPositionController(
    @JvmField val context: Context,
    scopes: ServiceRegistry,
    counter: ThrottledEventCounter,
    positioningContext: PositioningContext,
    barrierTiles: BarrierTileManager,
    val positionProvider: PositioningController,
    val floorLocator: ParticleEngine,
    val sessionConfig: DelegatingPositioningSource,
    sampleQueue: PendingSampleQueue,
    dispatcher: LocationDispatcher,
    indoorLocator: IndoorLocator,
    fixManager: FixRequestManager,
) : BaseLocationProvider(
    IndoorPositionController::class.java.simpleName,
    scopes,
    counter,
    positioningContext.sampler,
    sampleQueue,
    barrierTiles,
    floorLocator,
    dispatcher,
    indoorLocator,
), LocationListener, LocationStateListener, PositioningListener3, FeedbackListener {
    /**
     * The same IndoorLocator that is passed to the base class. init registers it as a dependency,
     * as a listener of this controller and as a listener of the position provider.
     */
    @JvmField val listener: IndoorLocator = indoorLocator
    @JvmField val uiController: FixRequestManager = fixManager

    /**
     * Handed to every PositionTracker this controller creates.
     */
    val sourceConfig2: FusionInputs = positioningContext.inputs
    @JvmField val reporter: IndoorStationaryState =
        IndoorStationaryState(scopes, counter, positioningContext.source, positioningContext.sampler)

    /**
     * Passed to every requestFixWithCallback call, together with ownerCallback and listener.
     */
    @JvmField val failureNotifier: VerticalFloorChangeHandler =
        VerticalFloorChangeHandler(scopes, counter, positionProvider, positioningContext.sampler)
    /**
     * The engine used for every requestGivenFloorFix call.
     */
    val scanner: ParticleFilterEngine = ParticleFilterEngine(
        scopes,
        counter, floorLocator,
        positionProvider,
        positioningContext.inputs
    )
    @JvmField val rescanTag: String = IndoorPositionController::class.java.simpleName + "_rescan_while_quota_empty"

    /**
     * Kotlin runs property initializers and init blocks in declaration order. So reporter,
     * failureNotifier and scanner already exist here, but ownerCallback is assigned only after
     * this block. Events from the dispatcher and the floor locator go to reporter, and events from
     * the position provider and its motion tracker go to listener.
     */
    init {
        addDependency(reporter, true)
        addDependency(listener, true)
        addEventListener(listener)
        reporter.addEventListener(this)
        listener.addEventListener(this)
        dispatcher.addEventListener(reporter)
        floorLocator.addEventListener(reporter)

        positionProvider.addEventListener(listener)
        positionProvider.motionTracker.addEventListener(listener)
    }

    @JvmField val ownerCallback = LocateEventHandler(this)

    override fun onFeedbackEvent(event: FeedbackEvent) {
        execute { sendFeedback(event, name, eventListeners) }
    }

    /**
     * In PF_RECOVERY the PositioningController4 orchestrator is stopped first. switchFloor runs
     * before lastPosition is replaced, so it compares against the previous position and does
     * nothing on the very first fix, when lastPosition is still null.
     */
    override fun handleData(result: PositioningResult) {
        execute {
            if (config.currentEnvironment == FloorChangeState.PF_RECOVERY) {
                stopOrchestrator(PositioningController4::class.java.simpleName)
            }
            val floorFix = result.wifiResult
            if (floorFix != null) {
                switchFloor(floorFix.floorId, FloorChangeReason.LOCATE)
                val converted = PositioningHelpers.buildRecord(floorFix)
                lastPosition = converted.bluePoint
                publishResult(converted)
            } else {
                updateMode(FloorChangeState.INITIALIZING)
                acceptData(result)
            }
        }
    }

    fun restartFloorLocator(result: PositioningResult) {
        floorLocator.handleIndoorFix(result.bluePoint)
    }

    /**
     * Returns false, after logging an error, when the provider is not running or the result's
     * floor is not indoor. Otherwise it applies the fix and adds a PositionTracker for that floor,
     * which reports to SessionEventHandler and listener.
     */
    override fun acceptData(result: PositioningResult): Boolean {
        if (!isRunning()) {
            AppLogger.logError(name + "\u672a\u542f\u52a8\uff0c\u65e0\u6cd5\u5f00\u59cb\u5b9a\u4f4d\u3002", name)
            return false
        }
        if (!result.bluePoint.floor.isIndoor()) {
            AppLogger.logError(
                "\u5b9a\u4f4d\u7ed3\u679c\u7684\u697c\u5c42id:" + result.bluePoint.floor +
                    " \u4e0d\u662f\u5ba4\u5185\u697c\u5c42\uff0c\u65e0\u6cd5\u5f00\u59cb\u5b9a\u4f4d\u3002",
                name
            )
            return false
        }
        sessionConfig.latestReading()
        updateMode(FloorChangeState.INITIALIZING)
        applyFix(result.bluePoint)
        addOrchestrator(
            PositionTracker(
                manager,
                taskScheduler,
                result.bluePoint.floor,
                recoveryGate,
                positionProvider,
                sourceConfig2,
                listOf(SessionEventHandler(this), listener)
            )
        )
        return true
    }

    override fun onEnter(floor: LocationFix, reason: FloorChangeReason) {
        execute { switchFloor(floor, reason) }
    }

    /**
     * Uses neither argument. Its only effect is to move to INDOOR_HORIZONTAL, unless recovery is
     * in progress.
     */
    fun confirmFloor(floor: LocationFix, reason: FloorChangeReason) {
        execute {
            if (config.currentEnvironment != FloorChangeState.PF_RECOVERY) {
                updateMode(FloorChangeState.INDOOR_HORIZONTAL)
            }
        }
    }

    /**
     * Both step callbacks forward the displacement to reporter after the base class has handled
     * it.
     */
    override fun onEvent(sample: Displacement) {
        super<BaseLocationProvider>.onEvent(sample)
        reporter.onStep(sample)
    }

    override fun onReadingChanged(sample: Displacement) {
        super<BaseLocationProvider>.onReadingChanged(sample)
        reporter.onStep(sample)
    }

    override fun onExit(floor: LocationFix, reason: FloorChangeReason) {
        changeFloor(floor, reason)
    }

    /**
     * With a wifi fix the request goes to the floor locator. Without one, unexpected-error
     * feedback is queued through onFeedbackEvent.
     */
    fun onFloorFixResult(floor: LocationFix, result: PositioningResult) {
        val floorFix = result.wifiResult
        if (floorFix != null) {
            floorLocator.dispatchRequest(floor, floorFix)
            return
        }
        onFeedbackEvent(FeedbackFactory.createUnexpectedError(context))
    }

    override fun onEventWithSource(location: BluePoint, floor: LocationFix, extra: ChangeExtra) {
        // valueOf needs a FloorChangeReason constant with the same name as extra, and throws
        // IllegalArgumentException when there is none.
        changeFloor(floor, FloorChangeReason.valueOf(extra.name))
    }

    /**
     * With a pair, the paired location becomes the current position and can trigger a rescan of
     * the same floor. Without a pair and on an indoor floor, the floor locator is cancelled and a
     * fix is requested on that floor.
     */
    override fun onEventPaired(floor: LocationFix, pair: Pair<*, *>?, extra: ChangeExtra) {
        execute {
            switchFloor(floor, FloorChangeReason.valueOf(extra.name))
            updateMode(FloorChangeState.INDOOR_HORIZONTAL)
            if (pair != null) {
                // The pair must hold a BluePoint and a Boolean rescan flag, or these casts
                // throw.
                val location = pair.component1() as BluePoint
                val rescan = pair.component2() as Boolean
                val result = PositioningResult(location, null)
                lastPosition = location
                submitPosition(location)
                restartFloorLocator(result)
                if (rescan) {
                    val floors = setOf(floor)
                    val onFixed: (LocationFix, PositioningResult) -> Unit = { _, fixed -> publishResult(fixed) }
                    // Failures of the rescan are ignored.
                    val onFailed: (WifiReading?) -> Unit = { }
                    uiController.requestGivenFloorFix(
                        scanner,
                        floors,
                        listOf(FloorFixCallback(this, floors, onFixed, onFailed), listener)
                    )
                }
            } else if (floor is IndoorFloorId) {
                // Sets the flag only if it is not already set, so repeating the call has no
                // further effect.
                floorLocator.cancelled.compareAndSet(false, true)
                val floors = setOf(floor)
                val onFixed: (LocationFix, PositioningResult) -> Unit = { _, fixed -> publishResult(fixed) }
                // A null failure falls back to the outdoor floor. A non-null failure is passed on
                // to a user-facing fix request together with the failure message.
                val onFailed: (WifiReading?) -> Unit = { failure ->
                    if (failure == null) {
                        switchFloor(OutdoorFloorId(), FloorChangeReason.LOCATE)
                    } else {
                        val message =
                            context.getString(R.string.global_location_fix_on_given_floor_fix_failed)
                        uiController.requestFixWithCallback(
                            failure,
                            true,
                            failureNotifier,
                            message,
                            listOf(ownerCallback, listener)
                        )
                    }
                }
                uiController.requestGivenFloorFix(
                    scanner,
                    floors,
                    listOf(FloorFixCallback(this, floors, onFixed, onFailed), listener)
                )
            }
        }
    }

    fun updateConfidence(value: Double) {
        execute {
            // Every listener must implement IndoorPositionListener, or the cast throws.
            for (observer in eventListeners) {
                (observer as IndoorPositionListener).onConfidenceChanged(value)
            }
        }
    }

    fun updateCandidateFloors(floors: Set<LocationFix>) {
        execute {
            for (observer in eventListeners) {
                (observer as IndoorPositionListener).onCandidateFloors(floors)
            }
            // Each floor that gets a fix goes through onFloorFixResult. Any failure switches to
            // the outdoor floor with reason LOCATE.
            val onFixed: (LocationFix, PositioningResult) -> Unit = { floor, fixed -> onFloorFixResult(floor, fixed) }
            val onFailed: (WifiReading?) -> Unit = { switchFloor(OutdoorFloorId(), FloorChangeReason.LOCATE) }
            uiController.requestGivenFloorFix(
                scanner,
                floors,
                listOf(FloorFixCallback(this, floors, onFixed, onFailed), listener)
            )
        }
    }

    /**
     * Adds a fresh PositionTracker on the floor of the last position, and does nothing when there
     * is no last position yet.
     */
    override fun onUpdate() {
        execute {
            val location = lastPosition
            if (location != null) {
                addOrchestrator(
                    PositionTracker(
                        manager,
                        taskScheduler,
                        location.floor,
                        recoveryGate,
                        positionProvider,
                        sourceConfig2,
                        listOf(SessionEventHandler(this), listener)
                    )
                )
            }
        }
    }

    override fun createResult(): AdState {
        return AdState.FULL_PF
    }

    /**
     * Takes the value returned when the given-floor fix stops and feeds it into a new user-facing
     * fix request with the particles-deactivated message.
     */
    override fun resetState() {
        val fix = uiController.stopGivenFloorFix()
        val message =
            context.getString(R.string.global_location_fix_on_particles_deactivated)
        uiController.requestFixWithCallback(
            fix,
            true,
            failureNotifier,
            message,
            listOf(ownerCallback, listener)
        )
    }

    fun fixOnParticlePoint() {
        execute {
            // The second callback moves the floor locator to the delivered point, keeping every
            // other field of lastPosition, and then passes the point to the motion tracker. If
            // there is no last position yet, only the motion tracker is updated.
            uiController.runAsync({ }, { point ->
                lastPosition?.let { floorLocator.handleIndoorFix(it.copy(latitude = point.latitude(), longitude = point.longitude())) }
                positionProvider.motionTracker.onPoint(point)
            })
        }
    }

    /**
     * Outdoor results are dropped. Indoor results with a wifi fix reseed the floor locator, and
     * indoor results without one relocate it to the result's point.
     */
    fun publishResult(result: PositioningResult) {
        if (result.bluePoint.floor.isIndoor()) {
            val floorFix = result.wifiResult

            if (floorFix != null) {
                floorLocator.reseedFromWifi(floorFix)
                return
            }
            floorLocator.handleIndoorFix(result.bluePoint)

            return
        }
    }

    fun changeFloor(floor: LocationFix, reason: FloorChangeReason) {
        execute {
            // Without a last position, neither the mode nor the floor changes.
            if (lastPosition != null) {
                // ordinals 0-1 are static floor changes, 2-3 dynamic ones
                val ordinal = reason.ordinal
                // This depends on the declaration order of FloorChangeReason. Any ordinal other than 0-3
                // leaves the state unchanged but still switches the floor.
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal == 2 || ordinal == 3) {
                        updateMode(FloorChangeState.INDOOR_DYNAMIC_FLOOR_CHANGING)
                    }
                } else {
                    updateMode(FloorChangeState.INDOOR_STATIC_FLOOR_CHANGING)
                }
                switchFloor(floor, reason)
            }
        }
    }

    fun relocateOnFloor(floor: LocationFix, reason: FloorChangeReason) {
        execute {
            // If the strategy resolves the floor to FULL_PF, a tracker starts directly on the new
            // floor. Otherwise positioning restarts through acceptData from the last position,
            // which returns false if that position's floor is not indoor.
            val mode = strategy.resolve(floor)
            if (AdState.FULL_PF == mode) {
                addOrchestrator(
                    PositionTracker(
                        manager,
                        taskScheduler,
                        floor,
                        recoveryGate,
                        positionProvider,
                        sourceConfig2,
                        listOf(SessionEventHandler(this), listener)
                    )
                )
            } else {
                val location = lastPosition
                if (location != null) {
                    updateMode(FloorChangeState.INITIALIZING)
                    acceptData(PositioningResult(location, null))
                }
            }
        }
    }

    /**
     * Does nothing when there is no last position. The floor is read before updateLocation runs,
     * so the same-floor check compares against the floor as it was before this call.
     */
    fun switchFloor(floor: LocationFix, reason: FloorChangeReason) {
        val location = this.lastPosition

        if (location != null) {
            val current = location.floor
            updateLocation(floor, reason)

            if (current == floor) {
                confirmFloor(floor, reason)
            } else {
                relocateOnFloor(floor, reason)
            }
        }
    }

    /**
     * Enters INDOOR_HORIZONTAL and requests a user-facing fix with no failure value, using the
     * message for an unknown vertical target floor.
     */
    override fun onStart2() {
        execute {
            updateMode(FloorChangeState.INDOOR_HORIZONTAL)
            val message =
                context.getString(R.string.global_location_fix_on_vertical_target_floor_unknown)
            uiController.requestFixWithCallback(
                null,
                true,
                failureNotifier,
                message,
                listOf(ownerCallback, listener)
            )
        }
    }
}
