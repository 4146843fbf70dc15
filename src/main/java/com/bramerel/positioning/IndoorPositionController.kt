package com.bramerel.positioning

import android.content.Context

/**
 * Indoor locating provider. It ties the stationary-state reporter, the indoor locator and the
 * floor-change state together, and turns their results into floor switches, locating stages and
 * published locations.
 */
class IndoorPositionController(
    val context: Context,
    scopes: ServiceRegistry,
    counter: ThrottledEventCounter,
    positioningContext: PositioningContext,
    barrierTiles: BarrierTileManager,
    val positionProvider: PositionProvider,
    val floorLocator: FloorChangeState,
    val sessionConfig: ParticleEngine,
    sampleQueue: PendingSampleQueue,
    dispatcher: LocationDispatcher,
    indoorLocator: IndoorLocator,
    fixManager: FixRequestManager,
) : BaseLocationProvider(
    IndoorPositionController::class.java.simpleName,
    scopes,
    counter,
    positioningContext.positioningConfig,
    sampleQueue,
    barrierTiles,
    floorLocator,
    dispatcher,
    indoorLocator,
), LocationListener, LocationStateListener, PositioningListener3, ResultListener2 {
    val listener: IndoorLocator = indoorLocator
    val uiController: FixRequestManager = fixManager

    val sourceConfig2: FusionInputs = positioningContext.fusionInputs
    val reporter: IndoorStationaryState =
        IndoorStationaryState(scopes, counter, positioningContext.motionInput, sourceConfig2.session)

    val failureNotifier: Displacement2Unused =
        Displacement2Unused(scopes, counter, positionProvider, positioningContext.positioningConfig)
    val scanner: IndoorHorizontalListener2 = IndoorHorizontalListener2(
        scopes,
        counter, floorLocator,
        positionProvider,
        positioningContext.fusionInputs
    )
    val rescanTag: String = IndoorPositionController::class.java.simpleName + "_rescan_while_quota_empty"

    /**
     * Each link runs both ways. The reporter and the indoor locator receive this controller's
     * events and report back to it, while the position provider and its sensor feed the indoor
     * locator.
     */
    init {
        addEventListener(reporter, true)
        addEventListener(listener, true)
        addListener(listener)
        reporter.addListener(this)
        listener.addListener(this)
        dispatcher.addListener(reporter)
        floorLocator.addListener(reporter)

        positionProvider.addListener(listener)
        positionProvider.sensor.addListener(listener)
    }

    val ownerCallback = LocateEventHandler(this)

    override fun onPositioningEvent(event: PositioningEvent) {
        execute2 { EventDispatcher.dispatch(event, tag, listeners) }
    }

    override fun onResult(result: PositioningResult) {
        execute2 {
            // A result that arrives during PF_RECOVERY ends the recovery stage first, so recovery
            // does not keep running beside the new fix.
            if (status.current == FloorChangeState.PF_RECOVERY) {
                cancelStage(RecoveryStage::class.java.simpleName)
            }
            val floorFix = result.floorFix
            if (floorFix != null) {
                // switchFloor runs before lastLocation is overwritten, so it still compares
                // against the previous floor and relocates when the floor differs.
                switchFloor(floorFix.floor, Context2.LOCATE)
                val converted = ResultConverter.fromFloorFix(floorFix)
                lastPosition = converted.location
                publishResult(converted)
            } else {
                // Without a floor fix, locating starts again from the raw result in INITIALIZING.
                updateMode(FloorChangeState.INITIALIZING)
                startFrom(result)
            }
        }
    }

    fun restartFloorLocator(result: PositioningResult) {
        floorLocator.restartFrom(result.location)
    }

    /**
     * Returns false and changes nothing when the provider is not started or the result's floor is
     * not indoor. Otherwise it resets to the result's location and runs a LocatingStage on that
     * floor.
     */
    override fun startLocating(result: PositioningResult): Boolean {
        if (!isStarted()) {
            AppLogger.logError(tag + "\u672a\u542f\u52a8\uff0c\u65e0\u6cd5\u5f00\u59cb\u5b9a\u4f4d\u3002", tag)
            return false
        }
        if (!result.location.floor.isIndoor()) {
            AppLogger.logError(
                "\u5b9a\u4f4d\u7ed3\u679c\u7684\u697c\u5c42id:" + result.location.floor +
                    " \u4e0d\u662f\u5ba4\u5185\u697c\u5c42\uff0c\u65e0\u6cd5\u5f00\u59cb\u5b9a\u4f4d\u3002",
                tag
            )
            return false
        }
        sessionConfig.quota.current()
        updateMode(FloorChangeState.INITIALIZING)
        resetLocation(result.location)
        runStage(
            LocatingStage(
                scopes,
                counter,
                result.location.floor,
                barrierTiles,
                positionProvider,
                sourceConfig2,
                listOf(StartLocatingCallback(this, result), listener)
            )
        )
        return true
    }

    override fun onFloorChanged(floor: LocationFix, reason: Context2) {
        execute2 { switchFloor(floor, reason) }
    }

    fun confirmFloor(floor: LocationFix, reason: Context2) {
        execute2 {
            if (status.current != FloorChangeState.PF_RECOVERY) {
                updateMode(FloorChangeState.INDOOR_HORIZONTAL)
            }
        }
    }

    override fun onSampleReset(sample: MotionSample) {
        // The base class handles the sample before the stationary reporter sees it.
        super.onSampleReset(sample)
        reporter.handleSample(sample)
    }

    override fun onSample(sample: MotionSample) {
        super.onSample(sample)
        reporter.handleSample(sample)
    }

    override fun onFloorChangeRequested(floor: LocationFix, reason: Context2) {
        changeFloor(floor, reason)
    }

    /**
     * A floor fix goes to the floor locator. Without one, a positioning event is dispatched
     * instead.
     */
    fun onFloorFixResult(floor: LocationFix, result: PositioningResult) {
        val floorFix = result.floorFix
        if (floorFix != null) {
            floorLocator.applyFloorFix(floor, floorFix)
            return
        }
        onPositioningEvent(PositioningEvents.create(context))
    }

    override fun onEventWithSource(location: LocationFix2, floor: LocationFix, extra: ChangeExtra) {
        changeFloor(floor, Context2.valueOf(extra.name))
    }

    override fun onEventPaired(floor: LocationFix, pair: Pair<*, *>?, extra: ChangeExtra) {
        execute2 {
            switchFloor(floor, Context2.valueOf(extra.name))
            updateMode(FloorChangeState.INDOOR_HORIZONTAL)
            if (pair != null) {
                // The pair must hold a LocationFix2 and a Boolean rescan flag, or these casts
                // throw.
                val location = pair.component1() as LocationFix2
                val rescan = pair.component2() as Boolean
                val result = PositioningResult(location, null)
                lastPosition = location
                onLocationUpdated(location)
                restartFloorLocator(result)
                if (rescan) {
                    val floors = setOf(floor)
                    val onFixed: (LocationFix, PositioningResult) -> Unit = { _, fixed -> publishResult(fixed) }
                    val onFailed: (FixFailure?) -> Unit = { }
                    uiController.startFloorFix(
                        scanner,
                        floors,
                        listOf(FloorFixCallback(this, floors, onFixed, onFailed), listener)
                    )
                }
            } else if (floor is PendingFloor) {
                // Marks a floor fix as pending; compareAndSet leaves the flag alone if it is
                // already set.
                floorLocator.pendingFloorFix.compareAndSet(false, true)
                val floors = setOf(floor)
                val onFixed: (LocationFix, PositioningResult) -> Unit = { _, fixed -> publishResult(fixed) }
                val onFailed: (FixFailure?) -> Unit = { failure ->
                    if (failure == null) {
                        switchFloor(DefaultFloor(), Context2.LOCATE)
                    } else {
                        val message =
                            context.getString(R.string.global_location_fix_on_given_floor_fix_failed)
                        uiController.startLocationFix(
                            failure,
                            true,
                            failureNotifier,
                            message,
                            listOf(ownerCallback, listener)
                        )
                    }
                }
                uiController.startFloorFix(
                    scanner,
                    floors,
                    listOf(FloorFixCallback(this, floors, onFixed, onFailed), listener)
                )
            }
        }
    }

    fun updateConfidence(value: Double) {
        execute2 {
            // Every registered listener must be an IndoorPositionListener, or the cast throws.
            for (observer in listeners) {
                (observer as IndoorPositionListener).onConfidenceChanged(value)
            }
        }
    }

    fun updateCandidateFloors(floors: Set<LocationFix>) {
        execute2 {
            for (observer in listeners) {
                (observer as IndoorPositionListener).onCandidateFloors(floors)
            }
            // A success goes through onFloorFixResult; any failure, null or not, falls back to the
            // default floor.
            val onFixed: (LocationFix, PositioningResult) -> Unit = { floor, fixed -> onFloorFixResult(floor, fixed) }
            val onFailed: (FixFailure?) -> Unit = { switchFloor(DefaultFloor(), Context2.LOCATE) }
            uiController.startFloorFix(
                scanner,
                floors,
                listOf(FloorFixCallback(this, floors, onFixed, onFailed), listener)
            )
        }
    }

    override fun restartLocating() {
        execute2 {
            val location = lastPosition
            // Does nothing until a location has been recorded.
            if (location != null) {
                runStage(
                    LocatingStage(
                        scopes,
                        counter,
                        location.floor,
                        barrierTiles,
                        positionProvider,
                        sourceConfig2,
                        listOf(RelocateCallback(this), listener)
                    )
                )
            }
        }
    }

    override fun requiredAdState(): AdState {
        return AdState.FULL_PF
    }

    override fun onParticlesDeactivated() {
        // The last failure may be null; it is passed on as is to the location-fix prompt.
        val fix = uiController.lastFailure()
        val message =
            context.getString(R.string.global_location_fix_on_particles_deactivated)
        uiController.startLocationFix(
            fix,
            true,
            failureNotifier,
            message,
            listOf(ownerCallback, listener)
        )
    }

    fun fixOnParticlePoint() {
        execute2 {
            uiController.pickParticlePoint({ }, { point ->
                floorLocator.moveTo(point)
                positionProvider.injectPoint(point)
            })
        }
    }

    /**
     * Results that are not indoor are dropped. A floor fix takes precedence over the plain
     * location.
     */
    fun publishResult(result: PositioningResult) {
        if (result.location.floor.isIndoor()) {
            val floorFix = result.floorFix

            if (floorFix != null) {
                floorLocator.publishFloorFix(floorFix)
                return
            }
            floorLocator.submitPosition(result.location)

            return
        }
    }

    fun changeFloor(floor: LocationFix, reason: Context2) {
        execute2 {
            // Floor changes are ignored until a first location exists.
            if (lastPosition != null) {
                // ordinals 0-1 are static floor changes, 2-3 dynamic ones
                val ordinal = reason.ordinal
                // This depends on the declaration order of Context2. Any ordinal other than 0-3
                // leaves the state unchanged but still switches the floor.
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal == 2 || ordinal == 3) {
                        updateMode(FloorChangeState.INDOOR_DYNAMIC_FLOOR_CHANGING)
                    }
                } else {
                    updateMode(FloorChangeState.INDOOR_STATIC_FLOOR_CHANGING)
                }
                floorSwitcher.switchTo(floor, reason)
            }
        }
    }

    fun relocateOnFloor(floor: LocationFix, reason: Context2) {
        execute2 {
            // FULL_PF floors get a fresh LocatingStage. Other modes restart from lastLocation in
            // INITIALIZING, or do nothing without one.
            val mode = modeResolver.resolve(floor)
            if (AdState.FULL_PF == mode) {
                runStage(
                    LocatingStage(
                        scopes,
                        counter,
                        floor,
                        barrierTiles,
                        positionProvider,
                        sourceConfig2,
                        listOf(RelocateCallback(this), listener)
                    )
                )
            } else {
                val location = lastPosition
                if (location != null) {
                    updateMode(FloorChangeState.INITIALIZING)
                    startFrom(PositioningResult(location, null))
                }
            }
        }
    }

    /**
     * Does nothing without a last location. Listeners are told about the floor before the check:
     * the same floor only confirms the state, while a different floor relocates.
     */
    fun switchFloor(floor: LocationFix, reason: Context2) {
        val location = this.lastPosition

        if (location != null) {
            val current = location.floor
            notifyFloorChange(floor, reason)

            if (current == floor) {
                confirmFloor(floor, reason)
            } else {
                relocateOnFloor(floor, reason)
            }
        }
    }

    override fun onStart2() {
        // On start the state becomes INDOOR_HORIZONTAL and a location fix is requested with no
        // prior failure.
        execute2 {
            updateMode(FloorChangeState.INDOOR_HORIZONTAL)
            val message =
                context.getString(R.string.global_location_fix_on_vertical_target_floor_unknown)
            uiController.startLocationFix(
                null,
                true,
                failureNotifier,
                message,
                listOf(ownerCallback, listener)
            )
        }
    }
}
