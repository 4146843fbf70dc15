package com.bramerel.positioning

import android.content.Context
import com.bramerel.positioning.core.remote.pojo.BuildingPiState
import com.bramerel.positioning.core.remote.pojo.BuildingSiState
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.ceil
import kotlinx.coroutines.channels.Channel

internal class PositioningController2(
    private val context: Context,
    scopes: ServiceRegistry,
    eventCounter: EventCounter,
    private val positioningContext: PositioningContext,
    private val globalCache: GlobalCache,
    locationRepository: LocationRepository,
    private val bearingCalibrator: BearingCalibrator,
    private val positioningConfig: PositioningConfig,
    private val engineFactory: EngineFactory,
    locateRequestSender: LocateRequestSender,
    private val indoorMapHolder: IndoorMapHolder,
    private val engineSelector: EngineSelector,
    private val globalFixTask: GlobalFixTask,
    checkList: CheckList,
    positioningController: LocationMonitor
) : LifecycleComponent(
    PositioningController2::class.java.simpleName,
    scopes,
    eventCounter,
), SensorListener, WifiScanCallback, EngineCallback, ErrorCallback, LocationStatusCallback, LocationCallback,
    PositionCallback, RefreshController {

    @Volatile
    private var pendingLocation: LocationUpdate? = null

    private val locationRepository = locationRepository
    private val refreshTag = "request-VerticalFloorChangeLocation-Refresh"
    private val locateTask = LocateTask(scopes, eventCounter, positioningContext)
    private val globalFixScheduler =
        GlobalFixScheduler(context, checkList, globalCache, positioningContext.device)
    private val modeResolver = ModeResolver(positioningContext.config.state)
    private val stateTracker = StateTracker(bearingCalibrator, scopes, eventCounter)

    // Set while the current engine is being stopped and the next one started
    private val processing = AtomicBoolean(false)

    // Time of the last "connecting to server" report
    private val lastLocateTime = AtomicLong(0L)
    private val initTag = "pe-INITIALIZING"
    private val refreshTask =
        RefreshTask(scopes, eventCounter, positioningController, positioningContext.state)

    init {
        addDependency(stateTracker, true)
        addDependency(locateTask, true)
        locateRequestSender.addListener(stateTracker)
        locationRepository.scheduler.addListener(stateTracker)
        positioningController.addListener(stateTracker)
    }

    private val refreshCallback = RefreshCallback(this)

    override fun onLocationPermissionDenied() {
        reportErrors(
            FeedbackEvent(
                FeedbackLevel.ERROR_LEVEL3,
                FeedbackCode.FINE_LOCATION_PERMISSION_NOT_PROVIDED,
                context.getString(R.string.fine_location_permission_not_provided)
            )
        )
    }

    override fun onPoorBearingAccuracy() {
        reportErrors(
            FeedbackEvent(
                FeedbackLevel.ERROR_LEVEL2,
                FeedbackCode.POOR_BEARING_ACCURACY,
                context.getString(R.string.poor_bearing_accuracy)
            )
        )
    }

    /**
     * Exactly one of positioningConfig and engineFactory is attached as a child, chosen by the
     * scene ordinal. Any other ordinal throws.
     */
    override fun onStart() {
        super.onStart()
        taskScheduler.start()
        val mode = positioningContext.state.scene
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
     * Calls that have not started are cancelled before both maps are cleared. Afterwards no
     * request is left pending or tracked.
     */
    override fun onStop() {
        super.onStop()
        taskScheduler.stop()
        val requestService = globalCache as GlobalCacheImpl
        for (call in requestService.calls.values) {
            if (!call.isExecuted) {
                call.cancel()
            }
        }
        requestService.calls.clear()
        requestService.pending.clear()
        locationRepository.scheduler.stop()
    }

    override fun onInitialize() {
        positioningContext.state.engineStatus = ServiceState.INITIALIZING
        notifyEngineStatus(ServiceState.INITIALIZING)
        notifyControllerStatus(ServiceState.INITIALIZING)
        // hasCustomBluePoint mirrors whether a custom blue point exists when initialization
        // begins.
        if (locateTask.customBluePoint != null) {
            stateTracker.hasCustomBluePoint.set(true)
        } else {
            stateTracker.hasCustomBluePoint.set(false)
        }

        // Locating starts only when the environment check returns no errors. Otherwise every error
        // is reported at once, and any level-3 error shuts the component down.
        checkEnvironment({ initLocate() }) { reportErrors(*it.toTypedArray()) }
    }

    override fun onReset() {
        engineSelector.current = null
        with(positioningContext) {
            with(state) {
                // The old location channel is replaced with a new conflated one. The new channel
                // keeps only the most recent location.
                locationChannel.close()
                locationChannel = Channel(Channel.CONFLATED)
                engineStatus = null
                currentMode = null
                siStates.invalidateAll()
                piStates.invalidateAll()
                buildingStates.invalidateAll()
                lastPosition = null
            }
            with(remoteCache) {
                buildingCache.invalidateAll()
                requests.clear()
                siCache.invalidateAll()
                piCache.invalidateAll()
                floorCache.invalidateAll()
                scopeInfoCache.invalidateAll()
                floorInfoCache.invalidateAll()
                mapCache.invalidateAll()
            }
        }
        // Clearing these lets the next run start switching engines immediately. The first server
        // check then reports at once, because the last report time is back to 0.
        processing.set(false)
        pendingLocation = null
        lastLocateTime.set(0L)
    }

    /**
     * Returns false only when there is no previous fix and the scheduler refuses a refresh. Every
     * other path starts some kind of refresh and returns true.
     */
    fun refreshLocation(): Boolean {
        val mode = positioningContext.state.currentMode
        val engineStatus = positioningContext.state.engineStatus
        if (mode === PositioningMode.NORMAL_MODE && engineStatus != null && EngineStatusUtils.isLocated(
                engineStatus
            )
        ) {
            scheduleVerticalRefresh()
            return true
        }

        if (globalFixTask.isRunning()) {
            log("Global Fix is running, refresh bearing only.")
            bearingCalibrator.refresh()
            return true
        }

        val lastFix = globalFixTask.lastFix()
        if (lastFix == null) {
            val (available, remainingTime) = locationRepository.scheduler.checkRefreshAvailability()
            // The remaining time is shown in whole seconds, rounded up. For example, 2500 ms is
            // shown as "3" and 1000 ms as "1".
            if (available.toInt() == 0) {
                reportErrors(FeedbackEvent(FeedbackLevel.ERROR_LEVEL2,
                    FeedbackCode.REFRESH_LOCATION_NOT_READY, context.getString(
                        R.string.refresh_location_not_ready,
                        ceil(remainingTime.toLong() / 1000.0).toLong().toString()
                    )))
                bearingCalibrator.refresh()
                return false
            }
        }
        globalFixTask.start(lastFix,
            false,
            refreshTask,
            context.getString(R.string.global_location_refresh),
            listOf(refreshCallback))
        return true
    }

    fun checkServerConnection() {
        // The update runs on the component's posted work, so the read, the report and the stored
        // time form one step.
        execute2 { lastLocateTime.getAndUpdate { reportConnectingIfTimedOut(it) } }
    }

    // Reports at most once every 14 seconds that the server is still being contacted
    private fun reportConnectingIfTimedOut(lastReportTime: Long): Long {
        val currentTimeMillis = System.currentTimeMillis()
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
     * Only one vertical refresh is queued at a time: an active job under the same tag makes this a
     * no-op.
     */
    fun scheduleVerticalRefresh() {
        if (isRunning()) {
            val registry = jobRegistry
            if (registry != null) {
                val job = registry.jobs[taskKey(refreshTag)]
                if (job != null && job.isActive) {
                    return
                }
            }
        }
        submitDelayTask2(refreshTag, 3_000L) f@ {
            val mode = positioningContext.state.currentMode
            val engineStatus = positioningContext.state.engineStatus
            // Mode and engine status are checked again when the delay ends, because either may
            // have changed during the 3 seconds.
            if (mode !== PositioningMode.NORMAL_MODE ||
                engineStatus == null ||
                !EngineStatusUtils.isLocated(engineStatus)
            ) {
                return@f
            }

            val engine = engineSelector.current
            if (engine == null || engine !is NormalPositioningEngine) {
                return@f
            }
            engine.refreshVerticalLocation()
        }
    }

    /**
     * While an engine switch is in progress, only the latest update is kept. Earlier ones are
     * overwritten and passed to no engine.
     */
    fun onLocationUpdate(locationCoordinate: LocationUpdate) {
        if (processing.get()) {
            pendingLocation = locationCoordinate
            return
        }
        engineSelector.current?.updateLocation(locationCoordinate)
    }

    private fun locateIndoor(locationCoordinate: LocationUpdate) {
        val floor = locationCoordinate.bluePoint.floor as IndoorFloor
        addOrchestrator(createIndoorCheckTask(floor) { isValid ->
            onIndoorChecked(floor, locationCoordinate, isValid)
        })
    }

    private fun onIndoorChecked(floor: IndoorFloor, locationCoordinate: LocationUpdate, isValid: Boolean) {
        if (isValid) {
            val building = floor.building
            val siState = positioningContext.state.getSiState(building)
            val piState = positioningContext.state.getPiState(building)
            // Cached building states are used only when both SI and PI states are present.
            // Otherwise both are fetched again.
            if (siState != null && piState != null) {
                applyBuildingStates(locationCoordinate, siState, piState)
            } else {
                addOrchestrator(createBuildingStateTask(building) { si, pi ->
                    applyBuildingStates(locationCoordinate, si, pi)
                })
            }
        } else {
            // Not inside the building: continue as an outdoor location
            val outdoorPoint = locationCoordinate.bluePoint.copy(PointData())
            locateOutdoor(LocationUpdate(outdoorPoint, locationCoordinate.extra))
        }
    }

    private fun applyBuildingStates(
        locationCoordinate: LocationUpdate,
        siState: BuildingSiState,
        piState: BuildingPiState
    ) {
        val engineType = engineSelector.modeDecider.resolve(siState, piState)
        if (engineType != null) {
            switchEngine(locationCoordinate, engineType)
        } else {
            val mode = positioningContext.state.customizedMode
            if (mode != null) {
                reportErrors(
                    FeedbackEvent(FeedbackLevel.ERROR_LEVEL3,
                        FeedbackCode.INVALID_CUSTOMIZED_POSITIONING_MODE,
                        modeResolver.invalidModeMessage(siState, piState, mode)
                    ))
            }
        }
    }

    private fun switchEngine(locationCoordinate: LocationUpdate, adState: AdState) {
        val engine = engineSelector.current
        if (engine == null) {
            startEngine(locationCoordinate, adState)
            return
        }
        // If the engine type is the same, the running engine is refreshed rather than restarted.
        if (adState == engine.currentType()) {
            engine.refresh()
            return
        }
        // processing is set before stop so that updates arriving during stop and start are stored
        // in pendingLocation. onEngineStarted clears the flag.
        processing.set(true)
        engine.stop { execute2 { startEngine(locationCoordinate, adState) } }
    }

    private fun startEngine(locationCoordinate: LocationUpdate, adState: AdState) {
        val selectedEngine = when (adState.ordinal) {
            0 -> engineSelector.normalEngine
            1 -> engineSelector.basicEngine
            2 -> engineSelector.customEngine
            3 -> engineSelector.adaptiveEngine
            else -> throw NoWhenBranchMatchedException()
        }
        engineSelector.current = selectedEngine
        // The engine is marked current before it starts, so location updates can reach it while it
        // starts up.
        manager.execute { onEngineSelected(selectedEngine, adState, locationCoordinate) }
    }

    private fun onEngineSelected(selectedEngine: PositioningEngine, adState: AdState, locationCoordinate: LocationUpdate) {
        if (selectedEngine.start { execute2 { onEngineStarted(locationCoordinate, selectedEngine) } }) {
            listeners.forEach { it.onEngineTypeChanged(selectedEngine.currentType()) }
            val mode = when (adState.ordinal) {
                0 -> PositioningMode.NORMAL_MODE
                1 -> PositioningMode.BASIC_MODE
                // Fallback order for this type: customized mode, then current mode, then
                // NORMAL_MODE if it is supported, else ADAPTIVE_MODE.
                2 -> modeResolver.state.customizedMode
                    ?: modeResolver.state.currentMode
                    ?: if (modeResolver.state.isNormalModeSupported()) {
                        PositioningMode.NORMAL_MODE
                    } else {
                        PositioningMode.ADAPTIVE_MODE
                    }
                3 -> PositioningMode.ADAPTIVE_MODE
                else -> throw NoWhenBranchMatchedException()
            }
            // Listeners hear about a mode change only when the mode actually differs from the
            // stored one.
            if (mode !== positioningContext.state.currentMode) {
                positioningContext.state.currentMode = mode
                listeners.forEach { it.onModeChanged(mode) }
            }
        } else {
            reportErrors(FeedbackFactory.createUnexpectedError(context))
        }
    }

    private fun onEngineStarted(locationCoordinate: LocationUpdate, selectedEngine: PositioningEngine) {
        // A location stored during the switch replaces the one that triggered it, because it is
        // newer.
        var target = locationCoordinate
        val cachedLocation = pendingLocation
        if (cachedLocation != null) {
            pendingLocation = null
            target = cachedLocation
        }
        if (!selectedEngine.initLocation(target)) {
            reportErrors(FeedbackFactory.createUnexpectedError(context))
        }
        processing.set(false)
    }

    private fun locateOutdoor(locationCoordinate: LocationUpdate) {
        val modeDecider = engineSelector.modeDecider
        val customizedMode = modeDecider.state.customizedMode
        // A customized NORMAL_MODE is allowed outdoors only if normal mode is supported. Every
        // other mode, including none, is accepted.
        val outdoorModeSupported = when (customizedMode) {
            PositioningMode.NORMAL_MODE -> modeDecider.state.isNormalModeSupported()
            else -> true
        }

        if (outdoorModeSupported) {
            switchEngine(locationCoordinate, AdState.OUTDOOR)
            return
        }
        // This is a level-3 error, so reporting it also shuts the component down.
        reportErrors(
            FeedbackEvent(FeedbackLevel.ERROR_LEVEL3, FeedbackCode.INVALID_CUSTOMIZED_POSITIONING_MODE,
                "Cannot support customized positioning mode NORMAL_MODE outdoor, please change your customized positioning mode to ADAPTIVE_MODE, BASIC_MODE or undo customization."
            ))
    }

    fun updateFloor(status: FloorLocation) {
        with(positioningContext.state) {
            if (lastPosition != status) {
                lastPosition = status
            }
        }
        // Listeners are notified even when the floor has not changed.
        listeners.forEach { it.onFloorChanged(status, Context2.LOCATE) }
    }

    fun notifyFloorInfo(info: LocationResult, floorInfo: FloorInfo) {
        execute2 { listeners.forEach { it.onFloorInfo(info, floorInfo) } }
    }

    fun notifyControllerStatus(status: ServiceState) {
        execute2 { listeners.forEach { it.onControllerStatus(status) } }
    }

    fun notifyEngineStatus(status: ServiceState) {
        execute2 { listeners.forEach { it.onEngineStatus(status) } }
    }

    override fun onFloorChanged(status: FloorLocation, scene: Context2) {
        execute2 { listeners.forEach { it.onFloorChanged(status, scene) } }
    }

    override fun onFloorDetected(status: FloorLocation, scene: Context2) {
        execute2 { listeners.forEach { it.onFloorDetected(status, scene) } }
    }

    override fun onBuildingStatesChanged(states: Map<*, *>, errors: BuildingStateError?) {
        execute2 { listeners.forEach { it.onBuildingStatesChanged(states, errors) } }
    }

    override fun onEngineSwitchRequested(locationCoordinate: LocationUpdate, adState: AdState) {
        execute2 {
            // The floor is published before indoor/outdoor routing, so listeners see it even if
            // the indoor check later fails.
            updateFloor(locationCoordinate.bluePoint.floor)
            if (locationCoordinate.bluePoint.floor.scope().isIndoor()) {
                locateIndoor(locationCoordinate)
            } else {
                locateOutdoor(locationCoordinate)
            }
        }
    }

    override fun onError(error: FeedbackEvent) {
        reportErrors(error)
    }

    override fun onEngineStatusChanged(status: ServiceState) {
        notifyEngineStatus(status)
        // Controller INITIALIZING is sent again only if the engine is still initializing after 4
        // seconds. Any other status cancels that check and reports RUNNING.
        if (status == ServiceState.INITIALIZING) {
            submitDelayTask2(initTag, 4000L) {
                if (positioningContext.state.engineStatus == ServiceState.INITIALIZING) {
                    notifyControllerStatus(ServiceState.INITIALIZING)
                }
            }
            return
        }
        cancelDelayTask2(initTag)
        notifyControllerStatus(ServiceState.RUNNING)
    }

    override fun onWifiScanStateChanged(enabled: Boolean) {
        // Only a disabled scan is reported. Because it is level 3, reporting it shuts the
        // component down.
        executeIf2(!enabled) {
            reportErrors(
                FeedbackEvent(
                    FeedbackLevel.ERROR_LEVEL3,
                    FeedbackCode.WIFI_SCAN_DISABLED,
                    context.getString(R.string.wifi_scan_disabled)
                )
            )
        }
    }

    override fun onLocation(info: LocationResult) {
        execute2 { listeners.forEach { it.onLocation(info) } }
    }

    fun createIndoorCheckTask(floor: IndoorFloor, callback: (Boolean) -> Unit): IndoorCheckTask {
        return IndoorCheckTask(
            manager,
            taskScheduler,
            floor,
            positioningContext.state,
            globalCache,
            { isValid -> execute2 { callback(isValid) } },
            { failure -> reportErrors(FeedbackFactory.createErrorForKind(context, failure)) }
        )
    }

    fun createBuildingStateTask(
        building: BuildingKey,
        callback: (BuildingSiState, BuildingPiState) -> Unit
    ): BuildingStateTask {
        return BuildingStateTask(
            manager,
            taskScheduler,
            building,
            indoorMapHolder,
            { siState, piState -> execute2 { callback(siState, piState) } },
            { failure -> reportErrors(FeedbackFactory.createErrorForKind(context, failure)) }
        )
    }

    fun checkEnvironment(onReady: () -> Unit, onFailed: (List<FeedbackEvent>) -> Unit) {
        globalFixScheduler.check { errors ->
            if (errors.isEmpty()) {
                onReady()
            } else {
                onFailed(errors)
            }
        }
    }

    /**
     * Every error is sent to listeners first. The break ensures the component is shut down only
     * once, even if several level-3 errors are reported together.
     */
    fun reportErrors(vararg errors: FeedbackEvent) {
        execute2 {
            errors.forEach { FeedbackFactory.dispatchFeedback(it, name, listeners) }
            for (error in errors) {
                if (error.level == FeedbackLevel.ERROR_LEVEL3) {
                    manager.execute { LifecycleComponent.shutdown(this) }
                    break
                }
            }
        }
    }

    private fun initLocate() {
        // Default task delays are applied before either path starts locating.
        for ((task, delayMillis) in LocateTask.defaultDelays) {
            locationRepository.scheduler.setDelay(task, delayMillis)
        }

        val blueLocation = locateTask.customBluePoint
        if (blueLocation == null) {
            // Without a custom blue point, locating begins with a global fix.
            GlobalFixTask.startFix(
                globalFixTask,
                true,
                context.getString(R.string.init_global_location_fix),
                listOf(InitFixCallback(this))
            )
        } else {
            log("Init Locate with customized blue point")

            updateFloor(blueLocation.floor)

            val remoteCache = positioningContext.remoteCache
            val floor = blueLocation.floor
            val scopeInfo = remoteCache.scopeInfoCache.getIfPresent(floor.scope())
            // Floor info comes first from the scope's cached floors, then from the floor cache. If
            // neither has it, a placeholder "outdoor" FloorInfo is sent.
            var floorInfo = scopeInfo?.floors?.get(floor)
            if (floorInfo == null) {
                floorInfo = remoteCache.floorInfoCache.getIfPresent(floor)
            }
            notifyFloorInfo(blueLocation, floorInfo ?: FloorInfo(PointData(), 0, "outdoor", FloorKind.FLOOR))

            // A custom blue point carries no extra data.
            val locationCoordinate = LocationUpdate(
                blueLocation,
                null
            )
            if (blueLocation.floor.scope().isIndoor()) {
                locateIndoor(locationCoordinate)
            } else {
                locateOutdoor(locationCoordinate)
            }
        }
    }
}
