/*
 * Runs the positioning session. On start it picks the sensor dependency that matches the travel
 * mode, checks the environment, and begins locating either from a global fix or from a customized
 * blue point. Each positioning result is routed indoor or outdoor. Indoor results are first
 * checked for the floor and then for the building's SI/PI states, which together choose an engine
 * type. switchEngine stops the current tracker and starts the chosen one; while it does,
 * `processing` holds back incoming locations in `pendingLocation`. Reports go out through execute,
 * any ERROR_LEVEL3 report stops the component, and doStop cancels pending work and clears all
 * cached state.
 */
package com.bramerel.positioning

import android.content.Context
import com.bramerel.positioning.core.remote.pojo.BuildingPiState
import com.bramerel.positioning.core.remote.pojo.BuildingSiState
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.ceil
import kotlinx.coroutines.channels.Channel

/**
 * scopes, eventCounter, locateRequestSender and positioningController are used only while
 * constructing, to build and wire locateTask and stateTracker; the other collaborators are kept as
 * fields.
 */
class PositioningController2(
    @JvmField val context: Context,
    scopes: ServiceRegistry,
    eventCounter: ThrottledEventCounter,
    private val positioningContext: PositioningContext,
    private val globalCache: NetworkRequestManager,
    locationRepository: DelegatingPositioningSource,
    private val bearingCalibrator: BearingProvider,
    private val positioningConfig: DisplacementProvider,
    private val engineFactory: WheelchairMotionChangeTask,
    locateRequestSender: LocateRequestSender,
    private val indoorMapHolder: BuildingStateLoader,
    @JvmField val engineSelector: PositioningComponents,
    @JvmField val globalFixTask: FixRequestManager,
    private val checkList: AndroidCheckList,
    positioningController: PositioningController
) : LifecycleComponent(
    PositioningController2::class.java.simpleName,
    scopes,
    eventCounter,
), SensorListener, StateListener, MapDataListener, BearingListener, SessionObserver, IndoorPositionListener {

    /**
     * Holds the newest location that arrived while `processing` was set. Each arrival overwrites
     * it, so only the last one survives. onEngineStarted feeds it to the new engine in place of
     * the location that triggered the switch, then clears it.
     */
    @Volatile
    private var pendingLocation: PositioningResult? = null

    @JvmField val locationRepository = locationRepository
    /**
     * Key of the delayed vertical refresh; scheduleVerticalRefresh looks this task up through
     * qualifyTaskName so that a refresh is not queued twice.
     */
    private val refreshTag = "request-VerticalFloorChangeLocation-Refresh"
    /**
     * A non-null activeSession means a customized blue point exists; onInitialize and initLocate
     * then start from that point instead of from a global fix.
     */
    val locateTask = SensorPositioner(scopes, eventCounter, positioningContext)
    /**
     * Used only to word the error raised when a building's states resolve to no engine type while
     * a customized mode is set.
     */
    private val modeResolver = PositioningModeValidator(positioningContext.sampler)
    /**
     * Registered as a dependency and as a listener of three event sources in init; onInitialize
     * sets its pendingFlag.
     */
    private val stateTracker = FixTrigger(bearingCalibrator, scopes, eventCounter)

    // Set while the current engine is being stopped and the next one started
    val processing = AtomicBoolean(false)

    // Time of the last "connecting to server" report
    private val lastLocateTime = AtomicLong(0L)
    /**
     * Key of the 4 s task that announces INITIALIZING again; onEngineStatusChanged cancels it once
     * RUNNING arrives.
     */
    private val initTag = "pe-INITIALIZING"
    /**
     * The fix helper that refreshLocation passes to requestFixWithCallback.
     */
    @JvmField val refreshTask = globalFixTask.fixHelper

    /**
     * Makes stateTracker and locateTask dependencies of this component, then subscribes
     * stateTracker to the request sender, the repository and the other controller, so it receives
     * their events from construction onward.
     */
    init {
        addDependency(stateTracker, true)
        addDependency(locateTask, true)
        locateRequestSender.addEventListener(stateTracker)
        locationRepository.addListener(stateTracker)
        positioningController.addEventListener(stateTracker)
    }

    /**
     * The only callback attached to the fix request made in refreshLocation.
     */
    private val refreshCallback = ProviderEventBridge(this)
    /**
     * Builds a new list on every access, casting each registered event listener; every listener
     * must therefore be a PositioningListener4, or the cast throws.
     */
    private val listeners get() = eventListeners.map { it as PositioningListener4 }

    /**
     * ERROR_LEVEL3, so besides being dispatched, this report makes reportErrors stop the
     * component.
     */
    fun onLocationPermissionDenied() {
        reportErrors(
            FeedbackEvent(
                FeedbackLevel.ERROR_LEVEL3,
                FeedbackCode.FINE_LOCATION_PERMISSION_NOT_PROVIDED,
                context.getString(R.string.fine_location_permission_not_provided)
            )
        )
    }

    /**
     * ERROR_LEVEL2: the warning is dispatched and the component keeps running.
     */
    override fun onPoorAccuracy() = onPoorBearingAccuracy()

    // The location sampler's report that location access is not granted.
    override fun onReset() = onLocationPermissionDenied()

    fun onPoorBearingAccuracy() {
        reportErrors(
            FeedbackEvent(
                FeedbackLevel.ERROR_LEVEL2,
                FeedbackCode.POOR_BEARING_ACCURACY,
                context.getString(R.string.poor_bearing_accuracy)
            )
        )
    }

    // The lifecycle's hooks: set up before the dependencies start, locate once running, reset once stopped.
    override fun initTaskProcessor() {
        super.initTaskProcessor()
        // Chooses the travel-mode dependency here, in the early hook, before doStart begins
        // locating.
        onEngineStart()
    }

    override fun doStart() = onInitialize()

    /**
     * Stops the scheduler, calls and sensors first, then wipes the state those could still be
     * writing to.
     */
    override fun doStop() {
        onEngineStop()
        onEngineReset()
    }

    /**
     * Exactly one of positioningConfig or engineFactory remains a dependency. A travel mode with
     * ordinal 0 keeps positioningConfig, ordinal 1 keeps engineFactory, and any other ordinal
     * throws.
     */
    fun onEngineStart() {
        taskScheduler.start()
        val mode = positioningContext.sampler.travelMode
        AppLogger.logInfo("定位模式：$mode", name)
        when (mode.ordinal) {
            0 -> {
                removeDependency(engineFactory)
                addDependency(positioningConfig, true)
            }
            1 -> {
                removeDependency(positioningConfig)
                addDependency(engineFactory, true)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Calls that have not started are cancelled before the map of calls is cleared. Afterwards no
     * request is left pending or tracked.
     */
    fun onEngineStop() {
        taskScheduler.stop()
        val requestService = globalCache
        for (call in requestService.tileClient.values) {
            if (!call.isExecuted) {
                call.cancel()
            }
        }
        requestService.tileClient.clear()
        // Stops the sensors that initLocate started through startWithDelay.
        locationRepository.delegate.stopAllSensors()
    }

    /**
     * Marks both the engine and the controller as INITIALIZING. The pendingFlag copies whether a
     * customized session exists. If the environment check finds no issues, locating starts;
     * otherwise all issues are reported in one call, and any ERROR_LEVEL3 among them stops the
     * component.
     */
    fun onInitialize() {
        positioningContext.sampler.engineStatus = ServiceState.INITIALIZING
        notifyEngineStatus(ServiceState.INITIALIZING)
        notifyControllerStatus(ServiceState.INITIALIZING)
        if (locateTask.activeSession != null) {
            stateTracker.pendingFlag.set(true)
        } else {
            stateTracker.pendingFlag.set(false)
        }

        checkEnvironment({ initLocate() }) { reportErrors(*it.toTypedArray()) }
    }

    /**
     * Returns everything to the state of a fresh start. Clearing the tracker makes the next
     * switchEngine start an engine directly instead of stopping one. The closed state channel is
     * replaced by a new CONFLATED channel, which keeps only its latest value. Zeroing
     * lastLocateTime lets the next connection check report at once.
     */
    fun onEngineReset() {
        engineSelector.tracker = null
        with(positioningContext) {
            with(sampler) {
                stateChannel.close()
                stateChannel = Channel(Channel.CONFLATED)
                engineStatus = null
                currentMode = null
                buildingSiCache.invalidateAll()
                buildingPiCache.invalidateAll()
                featureCache.invalidateAll()
                lastPosition = null
            }
            with(estimator) {
                pendingCache.invalidateAll()
                latestById.clear()
                setsByFloor.invalidateAll()
                routesByFloor.invalidateAll()
                fixCache.invalidateAll()
                labelCache.invalidateAll()
                connectorCache.invalidateAll()
                levelCache.invalidateAll()
            }
        }
        processing.set(false)
        pendingLocation = null
        lastLocateTime.set(0L)
    }

    /**
     * Returns false only when there is no previous fix and no reading is ready; every other path
     * starts some kind of refresh and returns true.
     */
    fun refreshLocation(): Boolean {
        val mode = positioningContext.sampler.currentMode
        val engineStatus = positioningContext.sampler.engineStatus
        // NORMAL mode with a RUNNING engine needs only the delayed vertical refresh, not a new
        // fix.
        if (mode === PositioningMode2.NORMAL_MODE && engineStatus != null && ServiceState.RUNNING == (
                engineStatus
            )
        ) {
            scheduleVerticalRefresh()
            return true
        }

        // A global fix is already in progress, so only the bearing is refreshed.
        if (globalFixTask.isGlobalFixRunning()) {
            AppLogger.logInfo("Global Fix is running, refresh bearing only.", name)
            bearingCalibrator.requestUpdate()
            return true
        }

        // May be null. A null fix with a ready reading still goes on to request a fix, passing
        // null.
        val lastFix = globalFixTask.stopGivenFloorFix()
        if (lastFix == null) {
            val (available, remainingTime) = locationRepository.latestReading()
            // An available value of 0 means not ready. The wait is shown in whole seconds, rounded
            // up: a remainingTime of 2500 ms gives ceil(2.5) = 3, shown as "3".
            if (available.toInt() == 0) {
                reportErrors(FeedbackEvent(FeedbackLevel.ERROR_LEVEL2,
                    FeedbackCode.REFRESH_LOCATION_NOT_READY, context.getString(
                        R.string.refresh_location_not_ready,
                        ceil(remainingTime.toLong() / 1000.0).toLong().toString()
                    )))
                bearingCalibrator.requestUpdate()
                return false
            }
        }
        globalFixTask.requestFixWithCallback(lastFix,
            false,
            refreshTask,
            context.getString(R.string.global_location_refresh),
            listOf(refreshCallback))
        return true
    }

    fun checkServerConnection() {
        // The timestamp is swapped atomically; it changes only when a report was actually sent.
        execute { lastLocateTime.getAndUpdate { reportConnectingIfTimedOut(it) } }
    }

    // Reports at most once every 14 seconds that the server is still being contacted
    private fun reportConnectingIfTimedOut(lastReportTime: Long): Long {
        val currentTimeMillis = System.currentTimeMillis()
        // With lastReportTime at 0 the first call always reports. A call 10 s after a report
        // returns the old time and stays silent; a call 15 s after reports again and returns the
        // new time.
        if (currentTimeMillis - lastReportTime > 14000L) {
            reportErrors(
                FeedbackEvent(
                    FeedbackLevel.ERROR_LEVEL2,
                    FeedbackCode.CONNECTING_TO_SERVER,
                    context.getString(R.string.connecting_to_server)
                )
            )
            return currentTimeMillis
        }
        return lastReportTime
    }

    /**
     * Calls that arrive while a refresh is still pending are merged into it: an active job under
     * the qualified tag returns early. If the component is not running, or has no task processor,
     * the refresh is submitted without this check.
     */
    fun scheduleVerticalRefresh() {
        if (isRunning()) {
            val registry = taskProcessor
            if (registry != null) {
                val job = registry.delayTasks[qualifyTaskName(refreshTag)] as kotlinx.coroutines.Job?
                if (job != null && job.isActive) {
                    return
                }
            }
        }
        submitDelayTask(refreshTag, 3_000L) f@ {
            // Checks NORMAL mode and RUNNING status again when the task runs, because either may
            // have changed during the 3 s delay.
            val mode = positioningContext.sampler.currentMode
            val engineStatus = positioningContext.sampler.engineStatus
            if (mode !== PositioningMode2.NORMAL_MODE ||
                engineStatus == null ||
                ServiceState.RUNNING != engineStatus
            ) {
                return@f
            }

            // Only an IndoorPositionController tracker is told to update; no tracker, or any other
            // type, ends the task silently.
            val engine = engineSelector.tracker
            if (engine == null || engine !is IndoorPositionController) {
                return@f
            }
            engine.onUpdate()
        }
    }

    /**
     * During an engine switch the location is parked in pendingLocation. Otherwise it goes
     * straight to the current tracker and is dropped if there is none.
     */
    fun onLocationUpdate(locationCoordinate: PositioningResult) {
        if (processing.get()) {
            pendingLocation = locationCoordinate
            return
        }
        engineSelector.tracker?.handleData(locationCoordinate)
    }

    fun locateIndoor(locationCoordinate: PositioningResult) {
        // The cast requires an indoor floor; both callers check isIndoor before they call this.
        val floor = locationCoordinate.bluePoint.floor as IndoorFloorId
        addOrchestrator(createIndoorCheckTask(floor) { isValid ->
            onIndoorChecked(floor, locationCoordinate, isValid)
        })
    }

    /**
     * For a valid floor, cached SI and PI states are used only when both are present; otherwise
     * both are loaded. For an invalid floor, the point is moved to an OutdoorFloorId, keeping the
     * wifi result, and handled as outdoor.
     */
    private fun onIndoorChecked(floor: IndoorFloorId, locationCoordinate: PositioningResult, isValid: Boolean) {
        if (isValid) {
            val building = floor.building
            val siState = positioningContext.sampler.getBuildingSiState(building)
            val piState = positioningContext.sampler.getBuildingPiState(building)
            if (siState != null && piState != null) {
                applyBuildingStates(locationCoordinate, siState, piState)
            } else {
                addOrchestrator(createBuildingStateTask(building) { si, pi ->
                    applyBuildingStates(locationCoordinate, si, pi)
                })
            }
        } else {
            // Not inside the building: continue as an outdoor location
            val outdoorPoint = locationCoordinate.bluePoint.copy(OutdoorFloorId())
            locateOutdoor(PositioningResult(outdoorPoint, locationCoordinate.wifiResult))
        }
    }

    private fun applyBuildingStates(
        locationCoordinate: PositioningResult,
        siState: BuildingSiState,
        piState: BuildingPiState
    ) {
        // null means no engine type fits these states. The error is raised only when a customized
        // mode is set; without one nothing happens. That error is ERROR_LEVEL3, so it also stops
        // the component.
        val engineType = engineSelector.classifier.resolveFromStates(siState, piState)
        if (engineType != null) {
            switchEngine(locationCoordinate, engineType)
        } else {
            val mode = positioningContext.sampler.positioningMode
            if (mode != null) {
                reportErrors(
                    FeedbackEvent(FeedbackLevel.ERROR_LEVEL3,
                        FeedbackCode.INVALID_CUSTOMIZED_POSITIONING_MODE,
                        modeResolver.buildModeMessage(siState, piState, mode)
                    ))
            }
        }
    }

    /**
     * Three cases: with no tracker the engine starts directly; with a tracker of the same type it
     * is only updated and this location is not passed on; with a tracker of another type it is
     * stopped, and the new engine starts from its stop callback.
     */
    private fun switchEngine(locationCoordinate: PositioningResult, adState: AdState) {
        val engine = engineSelector.tracker
        if (engine == null) {
            startEngine(locationCoordinate, adState)
            return
        }
        if (adState == engine.createResult()) {
            engine.onUpdate()
            return
        }
        // Set before requestStop, so locations that arrive during the stop and the start are held
        // in pendingLocation instead of reaching the old engine. onEngineStarted clears it.
        processing.set(true)
        engine.requestStop { execute { startEngine(locationCoordinate, adState) } }
    }

    private fun startEngine(locationCoordinate: PositioningResult, adState: AdState) {
        // Ordinals 0 to 3 select store, api, bus and timeSource in that order; any other ordinal
        // throws.
        val selectedEngine = when (adState.ordinal) {
            0 -> engineSelector.store
            1 -> engineSelector.api
            2 -> engineSelector.bus
            3 -> engineSelector.timeSource
            else -> throw NoWhenBranchMatchedException()
        }
        // Set before the start is launched, so onLocationUpdate and switchEngine already see the
        // new engine.
        engineSelector.tracker = selectedEngine
        manager.launchSequential { onEngineSelected(selectedEngine, adState, locationCoordinate) }
    }

    private fun onEngineSelected(selectedEngine: PositioningController3, adState: AdState, locationCoordinate: PositioningResult) {
        // If the start request is accepted, listeners receive the engine's result type, and the
        // data is handed over later in onEngineStarted. A refused start is reported as an
        // unexpected error.
        if (selectedEngine.requestStart { execute { onEngineStarted(locationCoordinate, selectedEngine) } }) {
            listeners.forEach { it.onAlert(selectedEngine.createResult()) }
            val mode = when (adState.ordinal) {
                0 -> PositioningMode2.NORMAL_MODE
                1 -> PositioningMode2.BASIC_MODE
                // Ordinal 2 uses the customized mode, then the current mode. With neither, it uses
                // NORMAL if the device has a pressure sensor and ADAPTIVE if not.
                2 -> positioningContext.sampler.positioningMode
                    ?: positioningContext.sampler.currentMode
                    ?: if (SensorUtils.hasPressureSensor(context)) {
                        PositioningMode2.NORMAL_MODE
                    } else {
                        PositioningMode2.ADAPTIVE_MODE
                    }
                3 -> PositioningMode2.ADAPTIVE_MODE
                else -> throw NoWhenBranchMatchedException()
            }
            // Listeners hear onModeChanged only when the mode actually differs from the stored
            // one.
            if (mode !== positioningContext.sampler.currentMode) {
                positioningContext.sampler.currentMode = mode
                listeners.forEach { it.onModeChanged(mode) }
            }
        } else {
            reportErrors(FeedbackFactory.createUnexpectedError(context))
        }
    }

    private fun onEngineStarted(locationCoordinate: PositioningResult, selectedEngine: PositioningController3) {
        var target = locationCoordinate
        // Prefers the newest buffered location. If the switch began with location A and B arrived
        // meanwhile, B is fed to the engine and A is discarded.
        val cachedLocation = pendingLocation
        if (cachedLocation != null) {
            pendingLocation = null
            target = cachedLocation
        }
        if (!selectedEngine.acceptData(target)) {
            reportErrors(FeedbackFactory.createUnexpectedError(context))
        }
        // Cleared last, so that updates after this point go directly to the running engine.
        processing.set(false)
    }

    fun locateOutdoor(locationCoordinate: PositioningResult) {
        val customizedMode = positioningContext.sampler.positioningMode
        // A null or non-NORMAL customized mode is always supported outdoors; NORMAL outdoors
        // requires a pressure sensor. The rejection below is ERROR_LEVEL3 and so stops the
        // component.
        val outdoorModeSupported = when (customizedMode) {
            PositioningMode2.NORMAL_MODE -> SensorUtils.hasPressureSensor(context)
            else -> true
        }

        if (outdoorModeSupported) {
            switchEngine(locationCoordinate, AdState.OUTDOOR)
            return
        }
        reportErrors(
            FeedbackEvent(FeedbackLevel.ERROR_LEVEL3, FeedbackCode.INVALID_CUSTOMIZED_POSITIONING_MODE,
                "Cannot support customized positioning mode NORMAL_MODE outdoor, please change your customized positioning mode to ADAPTIVE_MODE, BASIC_MODE or undo customization."
            ))
    }

    /**
     * Runs on the caller's thread, not through execute, and notifies listeners with LOCATE even
     * when the position has not changed.
     */
    fun updateFloor(status: LocationFix) {
        with(positioningContext.sampler) {
            if (lastPosition != status) {
                lastPosition = status
            }
        }
        listeners.forEach { it.onLocationUpdate(status, FloorChangeReason.LOCATE) }
    }

    fun notifyFloorInfo(info: BluePoint, floorInfo: Floor) {
        execute { listeners.forEach { it.onResult(info, floorInfo) } }
    }

    fun notifyControllerStatus(status: ServiceState) {
        execute { listeners.forEach { it.onStatusChanged(status) } }
    }

    fun notifyEngineStatus(status: ServiceState) {
        // Only logs; listeners hear controller status through notifyControllerStatus.
        execute { AppLogger.logDebug("Engine status: $status", name) }
    }

    // The locators' floor transitions (LocationDispatcher): their start, and their end on the new floor.
    override fun onSessionStarted(sessionId: LocationFix, metadata: FloorChangeReason) = onFloorChanged(sessionId, metadata)

    override fun onSessionStopped(sessionId: LocationFix, metadata: FloorChangeReason) = onFloorDetected(sessionId, metadata)

    fun onFloorChanged(status: LocationFix, scene: FloorChangeReason) {
        execute { listeners.forEach { it.onLocationUpdate(status, scene) } }
    }

    fun onFloorDetected(status: LocationFix, scene: FloorChangeReason) {
        execute { listeners.forEach { it.onPositionUpdated(status, scene) } }
    }

    fun onBuildingStatesChanged(states: Map<*, *>, errors: ErrorKind?) {
        execute { listeners.forEach { it.onMapUpdated(states, null) } }
    }

    override fun onPositioningResult(locationCoordinate: PositioningResult, adState: AdState) {
        // The floor is updated and announced before indoor or outdoor routing begins, so listeners
        // learn of it even if the routing later fails.
        execute {
            updateFloor(locationCoordinate.bluePoint.floor)
            if (locationCoordinate.bluePoint.floor.isIndoor()) {
                locateIndoor(locationCoordinate)
            } else {
                locateOutdoor(locationCoordinate)
            }
        }
    }

    override fun onUpdate(error: FeedbackEvent) {
        reportErrors(error)
    }

    // A locator's state is the engine's status: INITIALIZING until it has located.
    override fun onFloorChanged(event: FloorChangeState) =
        onEngineStatusChanged(if (event == FloorChangeState.INITIALIZING) ServiceState.INITIALIZING else ServiceState.RUNNING)

    /**
     * INITIALIZING schedules a 4 s check that announces INITIALIZING again only if the engine is
     * still initializing. RUNNING cancels that check and announces RUNNING. For example,
     * INITIALIZING followed by RUNNING 2 s later cancels the task before it fires.
     */
    fun onEngineStatusChanged(status: ServiceState) {
        positioningContext.sampler.engineStatus = status
        notifyEngineStatus(status)
        if (status == ServiceState.INITIALIZING) {
            submitDelayTask(initTag, 4000L) {
                if (positioningContext.sampler.engineStatus == ServiceState.INITIALIZING) {
                    notifyControllerStatus(ServiceState.INITIALIZING)
                }
            }
            return
        }
        cancelDelayTask(initTag)
        notifyControllerStatus(ServiceState.RUNNING)
    }

    override fun onEnabledChanged(enabled: Boolean) {
        // Only the change to disabled is reported; enabling sends nothing.
        executeIf(!enabled) {
            reportErrors(
                FeedbackEvent(
                    FeedbackLevel.ERROR_LEVEL3,
                    FeedbackCode.WIFI_SCAN_DISABLED,
                    context.getString(R.string.wifi_scan_disabled)
                )
            )
        }
    }

    override fun onLocation(info: BluePoint) {
        execute { listeners.forEach { it.onDataReceived(info) } }
    }

    /**
     * The floor check's result is passed back to the callback through execute. A failure must be
     * an ErrorKind; it is turned into an error report.
     */
    fun createIndoorCheckTask(floor: IndoorFloorId, callback: (Boolean) -> Unit): FloorLoadTask {
        return FloorLoadTask(
            manager,
            taskScheduler,
            floor,
            positioningContext.sampler,
            globalCache,
            { isValid -> execute { callback(isValid) } },
            { failure -> reportErrors(FeedbackFactory.createErrorForKind(context, failure as ErrorKind)) }
        )
    }

    /**
     * Like createIndoorCheckTask, but it loads both building states and passes the pair to the
     * callback through execute.
     */
    fun createBuildingStateTask(
        building: IndoorBuildingId,
        callback: (BuildingSiState, BuildingPiState) -> Unit
    ): BuildingStateSync {
        return BuildingStateSync(
            manager,
            taskScheduler,
            building,
            indoorMapHolder,
            { siState, piState -> execute { callback(siState, piState) } },
            { failure -> reportErrors(FeedbackFactory.createErrorForKind(context, failure)) }
        )
    }

    /**
     * Runs synchronously, and onReady or onFailed is called on the calling thread.
     */
    fun checkEnvironment(onReady: () -> Unit, onFailed: (List<FeedbackEvent>) -> Unit) {
        checkList.collectIssues(globalCache).let { errors ->
            if (errors.isEmpty()) {
                onReady()
            } else {
                onFailed(errors as List<FeedbackEvent>)
            }
        }
    }

    /**
     * Dispatches every error first, then requests a single stop if any error is ERROR_LEVEL3. For
     * example, [LEVEL2, LEVEL3, LEVEL3] dispatches three events and stops once.
     */
    fun reportErrors(vararg errors: FeedbackEvent) {
        execute {
            errors.forEach { FeedbackFactory.dispatchFeedback(it, name, eventListeners) }
            for (error in errors) {
                if (error.type == FeedbackLevel.ERROR_LEVEL3) {
                    manager.launchSequential { requestStop { } }
                    break
                }
            }
        }
    }

    private fun initLocate() {
        // Starts each sensor after its own delay from sensorIntervals; onEngineStop stops them
        // all.
        for ((task, delayMillis) in SensorPositioner.sensorIntervals) {
            locationRepository.startWithDelay(task, delayMillis)
        }

        val blueLocation = locateTask.activeSession
        // Without a customized blue point, locating begins with a restarted global fix whose
        // results go to WifiScanCallbacks.
        if (blueLocation == null) {
            FixRequestManager.restartFix(
                globalFixTask,
                true,
                context.getString(R.string.init_global_location_fix),
                listOf(WifiScanCallbacks(this))
            )
        } else {
            AppLogger.logInfo("Init Locate with customized blue point", name)

            updateFloor(blueLocation.floor)

            val remoteCache = positioningContext.estimator
            val floor = blueLocation.floor
            // The floor details are looked up by the floor's position, then in the connector
            // cache. If both miss, a synthetic outdoor Floor with value 0 and the label "outdoor"
            // is used.
            val scopeInfo = remoteCache.levelCache.getIfPresent(floor.position)
            var floorInfo = scopeInfo?.floorsById?.get(floor)
            if (floorInfo == null) {
                floorInfo = remoteCache.connectorCache.getIfPresent(floor)
            }
            notifyFloorInfo(blueLocation, floorInfo ?: Floor(OutdoorFloorId(), 0, "outdoor", FloorKind.FLOOR))

            // A customized point has no wifi result, so null is passed with it.
            val locationCoordinate = PositioningResult(
                blueLocation,
                null
            )
            if (blueLocation.floor.isIndoor()) {
                locateIndoor(locationCoordinate)
            } else {
                locateOutdoor(locationCoordinate)
            }
        }
    }
}
