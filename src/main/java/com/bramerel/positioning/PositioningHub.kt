/*
 * Builds an indoor and outdoor positioning pipeline from shared caches, one HTTP client, sensor
 * sources, trackers and four engines, all created in the init block in the order their
 * constructors need. It then links them with addDependency calls and addEventListener
 * registrations. The hub registers itself on most of those components. For each callback it passes
 * a block to dispatcher.launchIo, and a private helper forwards the data to the output listeners
 * in listeners and, for some events, to the UiListener set. The positioning state sits in the
 * volatile state field, and within this class it changes only through setState, which the engine's
 * status callbacks drive. handleRawLocation lets a caller seed a location while the engine is
 * stopped, with resolveSourceKey deciding whether it is indoor, shared-floor or outdoor.
 */
package com.bramerel.positioning

import android.content.Context
import android.os.Build

import com.google.common.collect.Sets
import com.bramerel.map.auth.InjectVersionInterceptor
import com.bramerel.map.auth.ReplaceUAInterceptor
import com.bramerel.positioning.api.UserFeedbackCode
import com.bramerel.positioning.api.UserFeedbackInfo
import com.bramerel.positioning.api.UserFeedbackType
import com.bramerel.positioning.api.positioning.LatLng
import com.bramerel.positioning.api.positioning.BramerelFloor
import com.bramerel.positioning.api.positioning.BramerelLocation
import com.bramerel.positioning.api.positioning.PositioningMode
import com.bramerel.positioning.api.positioning.PositioningState

import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

/**
 * Implementation module coordinating positioning pipeline and broadcasting output listeners
 */
class PositioningHub(val context: Context) : PositionListener2, ReplayListener,
    MapListener, SensorListener, PositioningListener4, LocationListener, NavigationListener,
    MeasurementListener, MapEventListener, MapDataListener, Resettable, BearingListener,
    ReadingListener, PositionListener4, ResultListener, GeoStateListener, PositioningListener2,
    ComponentListener, IndoorPositionListener {

    /**
     * The class is not open, so this always evaluates to "PositioningHub".
     */
    val tag = this::class.java.simpleName
    /**
     * Shared with nearly every component built in init. Every forwarding callback below runs its
     * helper inside a block given to dispatcher.launchIo.
     */
    val dispatcher = ServiceRegistry()
    /**
     * Passed to the component constructors alongside dispatcher; the hub itself never reads it.
     */
    val registry = ThrottledEventCounter()
    /**
     * Output listeners for the broadcasts. Copy-on-write iteration walks a snapshot, so a listener
     * can be added or removed while a launched block is looping without a
     * ConcurrentModificationException. init seeds the list with outputProvider and its logger.
     */
    val listeners = CopyOnWriteArrayList<PositioningListener5>()

    /**
     * A Guava copy-on-write set: registering the same listener twice keeps one entry, and
     * iteration runs over a snapshot. Only six kinds of event reach these listeners: state,
     * location, bearing, wheelchair speed, positioning mode and user feedback.
     */
    val uiListeners = Sets.newCopyOnWriteArraySet<UiListener>()

    /**
     * Volatile, so threads that read it without the lock see the latest write. setState writes it
     * while holding the instance lock.
     */
    @Volatile
    @JvmField
    var state = PositioningState.STOPPED

    /**
     * Each component field below is a val assigned once in init, in an order where every
     * constructor argument already exists.
     */
    val engines: PositioningContext
    /**
     * Wraps the configured OkHttpClient. routeTracker, feedbackTracker, speedTracker and
     * positioningEngine all receive this same instance.
     */
    val networkClient: NetworkRequestManager
    val sourceManager: SensorHub
    val outputProvider: PositioningModule
    val sessionManager: LocationReplayer
    /**
     * Wraps sourceManager and is handed to positionEstimator, the four engines and
     * positioningEngine, so they all read sensors through one shared source.
     */
    val sensorSource: DelegatingPositioningSource
    val motionTracker: BearingProvider
    val floorTracker: DisplacementProvider
    val bearingTracker: WheelchairMotionChangeTask
    val routeTracker: LocateRequestSender
    val feedbackTracker: BuildingStateLoader
    /**
     * Handed to locationFilter, projectionTracker, fusionEngine and orientationEngine. It also
     * exchanges events with locationFilter and with projectionTracker in both directions.
     */
    val speedTracker: BarrierTileManager
    val indoorTracker: MotionTracker
    val locationFilter: ParticleEngine
    val venueTracker: PositioningController
    val floorDetector: FloorDetector
    val altitudeTracker: FenceLocateController
    val projectionTracker: PositionTracker2
    val geofenceTracker: PendingSampleQueue
    val pathTracker: LocationDispatcher
    val timeTracker: IndoorParticlesManager
    val positionEstimator: FixRequestManager
    val fusionEngine: IndoorPositionController
    val orientationEngine: HorizontalPositioner
    val pdrEngine: FingerprintLocator
    val magneticEngine: OutdoorLocator
    /**
     * Built last in init because it takes the four engines, wrapped in PositioningComponents, plus
     * most trackers. The hub routes reset, raw locations and feedback checks to it.
     */
    val positioningEngine: PositioningController2

    init {
        // These three objects are local, so components share them only through the references
        // passed here. positioningManager also reaches sourceManager and sessionManager, and
        // buildingStateCache also reaches motionTracker and feedbackTracker.
        val positioningManager = PositioningManager(context)
        val positioningCache = PositioningCache()
        val buildingStateCache = BuildingStateCache(context)
        engines = PositioningContext(positioningManager, buildingStateCache, positioningCache)

        // callTimeout bounds the whole call, from DNS and connect through reading the body, at 7
        // seconds. With retryOnConnectionFailure(false), a failed connection is reported instead
        // of retried. The two network interceptors run only when a request actually reaches the
        // network, once per redirect hop, while ReplaceUAInterceptor is an application interceptor
        // and runs once per call.
        networkClient = OkHttpClient.Builder()
            .callTimeout(7, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .addNetworkInterceptor(InjectVersionInterceptor())
            .addNetworkInterceptor(TokenInterceptor())
            .addInterceptor(ReplaceUAInterceptor())
            .eventListenerFactory(EventListenerFactory())
            .build()
            .let { NetworkRequestManager(dispatcher, it, context) }

        sourceManager = SensorHub(context, dispatcher, registry, positioningManager)
        // outputProvider is both an output listener, seeded into listeners below, and a source of
        // events for positioningEngine.
        outputProvider = AndroidSensorBase(context, dispatcher, registry, "positioning")
        sessionManager = LocationReplayer(dispatcher, registry, positioningManager)
        sensorSource = DelegatingPositioningSource(sourceManager)
        motionTracker = BearingProvider(dispatcher, registry, buildingStateCache)
        // floorTracker, bearingTracker, locationFilter, venueTracker, floorDetector,
        // altitudeTracker, projectionTracker and timeTracker all take engines.inputs.
        // indoorTracker takes only engines.inputs.source, and geofenceTracker takes only
        // engines.inputs.sampler.
        floorTracker = DisplacementProvider(dispatcher, registry, engines.inputs)
        // Passed to positioningEngine and to no other component.
        val checkList = AndroidCheckList(context)
        bearingTracker = WheelchairMotionChangeTask(dispatcher, registry, engines.inputs)
        routeTracker = LocateRequestSender(dispatcher, engines, registry, networkClient)
        feedbackTracker = BuildingStateLoader(dispatcher, registry, buildingStateCache, networkClient)
        // Must exist before locationFilter and projectionTracker, whose constructors take it.
        speedTracker = BarrierTileManager(dispatcher, engines, registry, networkClient)
        indoorTracker = MotionTracker(dispatcher, registry, engines.inputs.source)
        locationFilter = ParticleEngine(dispatcher, registry, engines.inputs, speedTracker)
        venueTracker = PositioningController(dispatcher, registry, engines.inputs)
        floorDetector = FloorDetector(dispatcher, registry, engines.inputs)
        altitudeTracker = FenceLocateController(dispatcher, registry, engines.inputs)
        projectionTracker = PositionTracker2(dispatcher, registry, engines.inputs, speedTracker)
        geofenceTracker = PendingSampleQueue(dispatcher, registry, engines.inputs.sampler)
        pathTracker = LocationDispatcher(dispatcher, registry)
        timeTracker = IndoorParticlesManager(dispatcher, registry, engines.inputs)
        // Depends on routeTracker, sensorSource and timeTracker, so it is built after them and
        // before the four engines that all receive it.
        positionEstimator = FixRequestManager(dispatcher, registry, routeTracker, sensorSource, timeTracker)
        // The IndoorLocator is created inline and kept only inside fusionEngine; the hub holds no
        // reference to it.
        fusionEngine = IndoorPositionController(
            context, dispatcher, registry, engines, speedTracker, venueTracker, locationFilter,
            sensorSource, geofenceTracker, pathTracker, IndoorLocator(dispatcher, registry, context),
            positionEstimator
        )
        // Shares geofenceTracker, pathTracker and positionEstimator with fusionEngine. Unlike
        // fusionEngine, it also takes projectionTracker and floorDetector.
        orientationEngine = HorizontalPositioner(
            context, dispatcher, registry, engines, speedTracker, positionEstimator, projectionTracker,
            sensorSource, geofenceTracker, pathTracker, floorDetector
        )
        // pdrEngine and magneticEngine take identical argument lists, so they differ only in
        // class.
        pdrEngine = FingerprintLocator(
            context, dispatcher, registry, engines, sensorSource, pathTracker, positionEstimator
        )
        magneticEngine = OutdoorLocator(
            context, dispatcher, registry, engines, sensorSource, pathTracker, positionEstimator
        )
        positioningEngine = PositioningController2(
            context, dispatcher, registry, engines, networkClient, sensorSource, motionTracker,
            floorTracker, bearingTracker, routeTracker, feedbackTracker,
            PositioningComponents(fusionEngine, orientationEngine, pdrEngine, magneticEngine, engines),
            positionEstimator, checkList, venueTracker
        )

        LogManager.instance.initLogger(context)
        logDeviceInfo()
        Diagnostics.install()

        // WiFi and GPS are enabled unconditionally, then each sensor type keyed in
        // SensorPositioner.sensorIntervals. Adding a key to that map therefore turns the sensor on
        // at construction.
        sourceManager.enableSensor(SensorType.Wifi)
        sourceManager.enableSensor(SensorType.GPS)
        SensorPositioner.sensorIntervals.keys.forEach { sourceManager.enableSensor(it) }

        // The second argument is true for every supporting component. It is false only for the
        // four engines here and for venueTracker under fusionEngine; what the flag selects is
        // decided inside addDependency.
        positioningEngine.addDependency(sourceManager, true)
        positioningEngine.addDependency(outputProvider, true)
        positioningEngine.addDependency(feedbackTracker, true)
        positioningEngine.addDependency(routeTracker, true)
        positioningEngine.addDependency(speedTracker, true)
        positioningEngine.addDependency(motionTracker, true)
        positioningEngine.addDependency(indoorTracker, true)
        positioningEngine.addDependency(geofenceTracker, true)
        positioningEngine.addDependency(pathTracker, true)
        positioningEngine.addDependency(timeTracker, true)
        positioningEngine.addDependency(positionEstimator, true)
        positioningEngine.addDependency(magneticEngine, false)
        positioningEngine.addDependency(pdrEngine, false)
        positioningEngine.addDependency(fusionEngine, false)
        positioningEngine.addDependency(orientationEngine, false)
        // floorDetector is registered under both fusionEngine and orientationEngine, while
        // altitudeTracker sits only under magneticEngine.
        fusionEngine.addDependency(venueTracker, false)
        fusionEngine.addDependency(floorDetector, true)
        fusionEngine.addDependency(locationFilter, true)
        orientationEngine.addDependency(floorDetector, true)
        orientationEngine.addDependency(projectionTracker, true)
        magneticEngine.addDependency(altitudeTracker, true)

        listeners.add(outputProvider)
        listeners.add(outputProvider.logger)
        positioningEngine.stateListeners.add(this)

        // Each engine reports to two places: the hub, which rebroadcasts to outside listeners, and
        // positioningEngine.
        positioningEngine.addEventListener(this)
        positioningEngine.addEventListener(speedTracker)
        positioningEngine.addEventListener(venueTracker)
        positioningEngine.addEventListener(altitudeTracker)
        fusionEngine.addEventListener(this)
        fusionEngine.addEventListener(positioningEngine)
        orientationEngine.addEventListener(this)
        orientationEngine.addEventListener(positioningEngine)
        pdrEngine.addEventListener(this)
        pdrEngine.addEventListener(positioningEngine)
        magneticEngine.addEventListener(this)
        magneticEngine.addEventListener(positioningEngine)
        networkClient.inFlight.add(positioningEngine)
        motionTracker.addEventListener(this)
        motionTracker.addEventListener(positioningEngine)
        outputProvider.addEventListener(positioningEngine)
        // sessionManager's listener list and sourceManager's event listeners name the same six
        // consumers. Data from either source therefore reaches the hub, positioningEngine,
        // motionTracker, floorTracker, bearingTracker and venueTracker.distanceTracker alike.
        sessionManager.addEventListener(this)
        sessionManager.listeners.add(this)
        sessionManager.listeners.add(positioningEngine)
        sessionManager.listeners.add(motionTracker)
        sessionManager.listeners.add(floorTracker)
        sessionManager.listeners.add(bearingTracker)
        sessionManager.listeners.add(venueTracker.distanceTracker)
        sourceManager.addEventListener(this)
        sourceManager.addEventListener(positioningEngine)
        sourceManager.addEventListener(motionTracker)
        sourceManager.addEventListener(floorTracker)
        sourceManager.addEventListener(bearingTracker)
        sourceManager.addEventListener(venueTracker.distanceTracker)

        // Each of the two engines inside venueTracker.wifiLocator reports back to the wifiLocator
        // that owns it.
        venueTracker.wifiLocator.let {
            it.adaptiveEngine.addEventListener(it)
            it.normalEngine.addEventListener(it)
        }

        // floorTracker output goes to the hub, all four engines, indoorTracker, geofenceTracker
        // and the adaptive wifi engine.
        floorTracker.addEventListener(this)
        floorTracker.addEventListener(fusionEngine)
        floorTracker.addEventListener(pdrEngine)
        floorTracker.addEventListener(magneticEngine)
        floorTracker.addEventListener(orientationEngine)
        floorTracker.addEventListener(indoorTracker)
        floorTracker.addEventListener(geofenceTracker)
        floorTracker.addEventListener(venueTracker.wifiLocator.adaptiveEngine)

        // Reaches the same consumers as floorTracker, except that the normal wifi engine replaces
        // the adaptive one.
        bearingTracker.addEventListener(this)
        bearingTracker.addEventListener(fusionEngine)
        bearingTracker.addEventListener(pdrEngine)
        bearingTracker.addEventListener(magneticEngine)
        bearingTracker.addEventListener(orientationEngine)
        bearingTracker.addEventListener(venueTracker.wifiLocator.normalEngine)
        bearingTracker.addEventListener(indoorTracker)
        bearingTracker.addEventListener(geofenceTracker)

        // routeTracker results go to the hub, venueTracker.headingTracker, floorDetector and
        // altitudeTracker.
        routeTracker.addEventListener(this)
        routeTracker.addEventListener(venueTracker.headingTracker)
        routeTracker.addEventListener(floorDetector)
        routeTracker.addEventListener(altitudeTracker)

        venueTracker.addEventListener(fusionEngine)
        venueTracker.addEventListener(locationFilter)
        venueTracker.addEventListener(this)
        venueTracker.headingTracker.addEventListener(this)
        venueTracker.addEventListener(timeTracker)
        floorDetector.addEventListener(fusionEngine)
        floorDetector.addEventListener(orientationEngine)
        // altitudeTracker feeds only magneticEngine, the same engine it is a dependency of.
        altitudeTracker.addEventListener(magneticEngine)
        floorDetector.addEventListener(orientationEngine.sensorLocator)
        indoorTracker.addEventListener(venueTracker)
        indoorTracker.addEventListener(this)
        speedTracker.addEventListener(this)
        // speedTracker and locationFilter listen to each other, and so do speedTracker and
        // projectionTracker.
        speedTracker.addEventListener(locationFilter)
        speedTracker.addEventListener(projectionTracker)
        // locationFilter feeds fusionEngine and floorDetector, and projectionTracker does the same
        // for orientationEngine. Both also feed motionTracker, speedTracker and the hub.
        locationFilter.addEventListener(this)
        locationFilter.addEventListener(motionTracker)
        locationFilter.addEventListener(speedTracker)
        locationFilter.addEventListener(fusionEngine)
        locationFilter.addEventListener(floorDetector)
        projectionTracker.addEventListener(this)
        projectionTracker.addEventListener(motionTracker)
        projectionTracker.addEventListener(speedTracker)
        projectionTracker.addEventListener(orientationEngine)
        projectionTracker.addEventListener(floorDetector)
        // pathTracker events reach only positioningEngine, never the hub.
        pathTracker.addEventListener(positioningEngine)
        timeTracker.addEventListener(this)
    }

    fun registerUiListener(listener: UiListener) {
        uiListeners.add(listener)
    }

    override fun onMapChanged(map: Map<*, *>) {
        dispatcher.launchIo { notifyMapInternal(map, this) }
    }

    override fun onSetReady(set: Set<*>) {
        dispatcher.launchIo { refreshSetListeners(this, set) }
    }

    /**
     * Returns false without side effects when the engine is not stopped or resolveSourceKey
     * rejects the location. Otherwise the result of locateTask.onEvent is returned as is.
     */
    fun handleRawLocation(location: BramerelLocation): Boolean {
        // While positioningEngine is running, a raw location is refused with no effect.
        if (!positioningEngine.isStopped()) {
            return false
        }

        // A SHARED_FLOOR location that also carries a buildingId matches no branch of
        // resolveSourceKey, so it also ends here with false.
        val key = resolveSourceKey(location)
        if (key == null) {
            return false
        }

        // The fix takes the key as its floor, the location's latitude and longitude, a fixed
        // accuracy of 1f and the current wall-clock milliseconds.
        val locationFix = BluePoint(key, location.latitude, location.longitude, 1f, System.currentTimeMillis())
        val floor = if (key.isIndoor()) {
            // The non-null assertion relies on resolveSourceKey, which builds an IndoorFloorId
            // only when bramerelFloor is non-null.
            val bramerelFloor = location.bramerelFloor!!
            // FloorKind.valueOf(type.name) needs a FloorKind constant with the same name as each
            // BramerelFloor.Type. An unmatched name throws IllegalArgumentException out of
            // handleRawLocation.
            Floor(
                key,
                bramerelFloor.ordinal,
                bramerelFloor.code,
                FloorKind.valueOf(bramerelFloor.type.name)
            )
        } else {
            // The outdoor Floor uses a fresh OutdoorFloorId with ordinal 0 and code "outdoor", not
            // the key returned by resolveSourceKey.
            Floor(OutdoorFloorId(), 0, "outdoor", FloorKind.FLOOR)
        }
        // The fix, floor and venueId go to locateTask.startSession, and its Boolean is returned
        // unchanged. For a location that resolveSourceKey accepts as outdoor, venueId is null.
        return positioningEngine.locateTask.startSession(locationFix, floor, location.venueId)
    }

    override fun onSeedGenerated(l: Long) {
        dispatcher.launchIo { notifyLongInternal(l, this) }
    }

    override fun onDataChanged(map: Map<*, *>) {
        dispatcher.launchIo { refreshMapListeners(this, map) }
    }

    override fun onSetChanged(set: Set<*>) {
        dispatcher.launchIo { broadcastSetInternal(this, set) }
    }

    private fun broadcastSetInternal(hub: PositioningHub, set: Set<*>) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    /**
     * The distance value is handed unchanged to each output listener's onSpeedChange.
     */
    override fun onDistance(d: Double) {
        dispatcher.launchIo { broadcastDistanceInternal(this, d) }
    }

    private fun broadcastDistanceInternal(hub: PositioningHub, d: Double) {
        for (listener in hub.listeners) {
            listener.onSpeedChange(d)
        }
    }

    /**
     * positioningEngine.onEngineReset is called from the block given to dispatcher.launchIo, not
     * directly from reset.
     */
    fun reset() {
        dispatcher.launchIo { broadcastRefresh(this) }
    }

    private fun broadcastRefresh(hub: PositioningHub) {
        hub.positioningEngine.onEngineReset()
    }

    override fun onDataReceived(locationFix: BluePoint) {
        dispatcher.launchIo { notifyLocationInternal(this, locationFix) }
    }

    private fun broadcastMapOptions(hub: PositioningHub, map: Map<*, *>, summary: ParticlesSummary) {
        for (listener in hub.listeners) {
            listener.onParticlesUpdate(map as Map<LocationFix, List<ParticleView>>, summary)
        }
    }

    /**
     * The instance lock makes the comparison, the write and both notification loops one step with
     * respect to other setState calls, so a second caller waits until every listener has returned.
     * Setting the current value, such as STOPPED while already STOPPED, notifies nobody. UI
     * listeners hear of a change before output listeners.
     */
    @Synchronized
    fun setState(newState: PositioningState) {
        if (state != newState) {
            state = newState

            for (l in uiListeners) {
                l.onStateChange(newState)
            }
            for (listener in listeners) {
                listener.onStateChange(newState)
            }
        }

    }

    /**
     * Arrives as onPositionUpdated and leaves as onTransitionEnd. onLocationUpdate is the
     * counterpart that ends in onTransitionStart.
     */
    override fun onPositionUpdated(fix: LocationFix, transition: FloorChangeReason) {
        dispatcher.launchIo { broadcastFloorChangeInternal(this, fix, transition) }
    }

    private fun broadcastFloorChangeInternal(hub: PositioningHub, fix: LocationFix, transition: FloorChangeReason) {
        for (listener in hub.listeners) {
            listener.onTransitionEnd(fix, transition)
        }
    }

    private fun notifyLongInternal(l: Long, hub: PositioningHub) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    override fun onUpdate(event: FeedbackEvent) {
        dispatcher.launchIo { notifyUserFeedback(this, event) }
    }

    override fun onPolygonChanged(polygon: Polygon) {
        dispatcher.launchIo { notifyPolygonInternal(polygon, this) }
    }

    private fun notifyPolygonInternal(polygon: Polygon, hub: PositioningHub) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    /**
     * Output listeners are told before UI listeners, the reverse of the order used by setState and
     * notifyBearing.
     */
    private fun notifyWheelchairSpeed(speed: Float, hub: PositioningHub) {
        for (listener in hub.listeners) {
            listener.onWheelchairSpeedChange(speed)
        }

        for (l in hub.uiListeners) {
            l.onWheelchairSpeedChange(speed)
        }
    }

    private fun notifyMapInternal(map: Map<*, *>, hub: PositioningHub) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    private fun refreshMapListeners(hub: PositioningHub, map: Map<*, *>) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    private fun refreshSetListeners(hub: PositioningHub, set: Set<*>) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    private fun notifySetListeners(hub: PositioningHub, set: Set<*>) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    override fun onFeaturesLoaded(collection: FeatureCollection) {
        dispatcher.launchIo { notifyFeaturesInternal(this, collection) }
    }

    private fun notifyFeaturesInternal(hub: PositioningHub, collection: FeatureCollection) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    override fun onTrackUpdate(d: Double, motion: Motion) {
        dispatcher.launchIo { notifyDoubleWithPcInternal(this, d, motion) }
    }

    private fun notifyDoubleWithPcInternal(hub: PositioningHub, d: Double, motion: Motion) {
        for (listener in hub.listeners) {
            listener.onMotionUpdate(d, motion)
        }
    }

    /**
     * The four doubles keep their order when handed to onPositionUpdate.
     */
    override fun onBoundsChanged(d: Double, d1: Double, d2: Double, d3: Double) {
        dispatcher.launchIo { notifyBoundsInternal(d, d1, d2, d3, this) }
    }

    private fun notifyBoundsInternal(d: Double, d1: Double, d2: Double, d3: Double, hub: PositioningHub) {
        for (listener in hub.listeners) {
            listener.onPositionUpdate(d, d1, d2, d3)
        }
    }

    override fun onStatusChanged(result: WifiPositioningResult, mode: LocateMode) {
        dispatcher.launchIo { notifyOverlayPairInternal(result, mode, this) }
    }

    private fun notifyOverlayPairInternal(result: WifiPositioningResult, mode: LocateMode, hub: PositioningHub) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    /**
     * The int and long pair is passed unchanged to each listener's onTimeUpdate.
     */
    override fun onCountUpdate(i: Int, l: Long) {
        dispatcher.launchIo { notifyIntLongInternal(i, l, this) }
    }

    private fun notifyIntLongInternal(i: Int, l: Long, hub: PositioningHub) {
        for (listener in hub.listeners) {
            listener.onTimeUpdate(i, l)
        }
    }

    /**
     * The three values are forwarded unchanged to onParameterUpdate.
     */
    override fun onSensorData(s: String, l: Long, d: Double) {
        dispatcher.launchIo { notifyStringTripleInternal(s, l, d, this) }
    }

    private fun notifyStringTripleInternal(s: String, l: Long, d: Double, hub: PositioningHub) {
        for (listener in hub.listeners) {
            listener.onParameterUpdate(s, l, d)
        }
    }

    override fun onSatelliteBatch(l: Long, list: List<*>) {
        dispatcher.launchIo { notifyListWithTimeInternal(this, l, list) }
    }

    private fun notifyListWithTimeInternal(hub: PositioningHub, l: Long, list: List<*>) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    /**
     * Delivered to output listeners as onDetectorStateChange.
     */
    override fun onResult(detectorState: DetectorState) {
        dispatcher.launchIo { notifyRouteInternal(detectorState, this) }
    }

    private fun notifyRouteInternal(detectorState: DetectorState, hub: PositioningHub) {
        for (listener in hub.listeners) {
            listener.onDetectorStateChange(detectorState)
        }
    }

    /**
     * Delivered to output listeners as onSampleUpdate.
     */
    override fun onUpdate(sample: Timestamped) {
        dispatcher.launchIo { notifyMarkerInternal(this, sample) }
    }

    private fun notifyMarkerInternal(hub: PositioningHub, sample: Timestamped) {
        for (listener in hub.listeners) {
            listener.onSampleUpdate(sample)
        }
    }

    /**
     * Fed by onDoubleUpdate. Narrowing to Float keeps about seven significant digits, so
     * 123.456789 becomes roughly 123.45679. Only output listeners receive it, not the UI set.
     */
    private fun notifyDoubleInternal(hub: PositioningHub, d: Double) {
        for (listener in hub.listeners) {
            listener.onBearingChange(d.toFloat())
        }
    }

    /**
     * The long is delivered to output listeners as onStepsUpdate.
     */
    override fun onTimestamp(l: Long) {
        dispatcher.launchIo { notifyTimeInternal(this, l) }
    }

    private fun notifyTimeInternal(hub: PositioningHub, l: Long) {
        for (listener in hub.listeners) {
            listener.onStepsUpdate(l)
        }
    }

    override fun onDoubleUpdate(d: Double) {
        dispatcher.launchIo { notifyDoubleInternal(this, d) }
    }

    override fun onStatusChanged(i: Int) {
        dispatcher.launchIo { notifyCountInternal(this, i) }
    }

    private fun notifyCountInternal(hub: PositioningHub, i: Int) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    private fun notifyLocationInternal(hub: PositioningHub, locationFix: BluePoint) {
        // An indoor fix needs a level record. The code first looks in levelCache by the floor's
        // position, then through floorsById, and falls back to connectorCache keyed by the floor
        // itself. If none of these holds it, location stays null and nothing is broadcast.
        val location = if (locationFix.floor.isIndoor()) {
            val entry = hub.engines.estimator.levelCache.getIfPresent(locationFix.floor.getPosition())
            val level = entry?.floorsById?.get(locationFix.floor)
                ?: hub.engines.estimator.connectorCache.getIfPresent(locationFix.floor)

            level?.let {
                // Null when labelCache has no entry for this position.
                val title = hub.engines.estimator.labelCache.getIfPresent(locationFix.floor.getPosition())

                // Shared floors get no subtitle; other indoor floors use their position's label.
                val subtitle = if (level.type == FloorKind.SHARED_FLOOR) null else locationFix.floor.getPosition().getLabel()

                // BramerelFloor.Type.valueOf(level.type.name) throws IllegalArgumentException for
                // a FloorKind name with no matching Type. That ends this launched block before any
                // listener is told.
                BramerelLocation(
                    title,
                    subtitle,
                    BramerelFloor(
                        level.floorId.getSource(),
                        level.ordinal,
                        level.code,
                        BramerelFloor.Type.valueOf(level.type.name)
                    ),
                    LatLng.fromLatLng(locationFix.latitude, locationFix.longitude),
                    locationFix.accuracy,
                    locationFix.timestamp
                )
            }
        } else {
            // An outdoor fix carries no title, subtitle or floor, only coordinates, accuracy and
            // timestamp.
            BramerelLocation(
                null,
                null,
                null,
                LatLng.fromLatLng(locationFix.latitude, locationFix.longitude),
                locationFix.accuracy,
                locationFix.timestamp
            )
        }

        if (location == null) return

        // UI listeners get the location before output listeners.
        for (l in hub.uiListeners) {
            l.onLocationChange(location)
        }

        for (listener in hub.listeners) {
            listener.onLocationChange(location)
        }
    }

    /**
     * Forwarded with its summary to onParticlesUpdate. Generic casts are not checked at runtime,
     * so the element types are taken as given.
     */
    override fun onMapUpdated(map: Map<*, *>, summary: ParticlesSummary) {
        dispatcher.launchIo { broadcastMapOptions(this, map, summary) }
    }

    override fun onSegmentsUpdated(map: LinkedHashMap<ResultState, Set<ParticleView>>, summary: ParticlesSummary) {
        dispatcher.launchIo { notifyMapOptionsInternal(this, map, summary) }
    }

    private fun notifyMapOptionsInternal(hub: PositioningHub, map: Map<*, *>, summary: ParticlesSummary) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    /**
     * Arrives as onLocationUpdate and leaves as onTransitionStart.
     */
    override fun onLocationUpdate(fix: LocationFix, transition: FloorChangeReason) {
        dispatcher.launchIo { notifyFloorChangeInternal(this, fix, transition) }
    }

    private fun notifyFloorChangeInternal(hub: PositioningHub, fix: LocationFix, transition: FloorChangeReason) {
        for (listener in hub.listeners) {
            listener.onTransitionStart(fix, transition)
        }
    }

    /**
     * Delivered to output listeners as onFloorChangeStateChange.
     */
    override fun onFloorChanged(changeState: FloorChangeState) {
        dispatcher.launchIo { notifyPhaseInternal(changeState, this) }
    }

    private fun notifyPhaseInternal(changeState: FloorChangeState, hub: PositioningHub) {
        for (listener in hub.listeners) {
            listener.onFloorChangeStateChange(changeState)
        }
    }

    override fun onStatusChanged(lifecycleState: ServiceState) {
        dispatcher.launchIo { applyModeState(lifecycleState, this) }
    }

    private fun applyModeState(lifecycleState: ServiceState, hub: PositioningHub) {
        // PositioningState.valueOf throws IllegalArgumentException if a ServiceState name has
        // no PositioningState counterpart. That would happen inside the launched block, and the
        // state would not change.
        hub.setState(PositioningState.valueOf(lifecycleState.name))
    }

    /**
     * UI listeners get the bearing first, then output listeners.
     */
    private fun notifyBearing(hub: PositioningHub, bearing: Float) {
        for (l in hub.uiListeners)
            l.onBearingChange(bearing)

        for (listener in hub.listeners)
            listener.onBearingChange(bearing)
    }

    /**
     * Only reports whose name equals PositioningController2's simple class name,
     * "PositioningController2", are acted on. Reports from any other component are dropped before
     * anything is launched.
     */
    override fun submit(s: String, serviceType: ServiceType, status: ServiceState) {
        if (s != PositioningController2::class.java.simpleName) return
        dispatcher.launchIo { handleEngineStatus(status, this) }
    }

    /**
     * Only STOPPING and STOPPED move the state here. Every other ServiceState is ignored, and the
     * remaining states arrive through onStatusChanged(ServiceState).
     */
    private fun handleEngineStatus(status: ServiceState, hub: PositioningHub) {
        if (status == ServiceState.STOPPING) {
            hub.setState(PositioningState.STOPPING)
        } else if (status == ServiceState.STOPPED) {
            hub.setState(PositioningState.STOPPED)
        }
    }

    /**
     * Runs on the calling thread, since it uses no launchIo. outputProvider is a val, so the is
     * check lets Kotlin smart-cast it. The label comes from labelCache keyed by the fix's floor
     * position, not by the floor argument.
     */
    override fun onResult(locationFix: BluePoint, floor: Floor) {
        if (outputProvider is LocationProvider) {
            outputProvider.onEvent(
                locationFix,
                floor,
                engines.estimator.labelCache.getIfPresent(locationFix.floor.getPosition())
            )
        }
    }

    private fun notifyUserFeedback(hub: PositioningHub, event: FeedbackEvent) {
        // Type and code convert by constant name, and an unmatched name throws before any listener
        // is told. Only UI listeners receive the resulting info.
        val info = UserFeedbackInfo(
            UserFeedbackType.valueOf(event.type.name),
            UserFeedbackCode.valueOf(event.code.name),
            event.message
        )

        for (listener in hub.listeners) {
            // no listener callback for this event
        }

        for (l in hub.uiListeners) {
            l.onUserFeedback(info)
        }
    }

    /**
     * Delivered to output listeners as onAdStateChange.
     */
    override fun onAlert(adState: AdState) {
        dispatcher.launchIo { notifyCalibrationInternal(this, adState) }
    }

    private fun notifyCalibrationInternal(hub: PositioningHub, adState: AdState) {
        for (listener in hub.listeners) {
            listener.onAdStateChange(adState)
        }
    }

    override fun onModeChanged(mode: PositioningMode2) {
        dispatcher.launchIo { notifyModeChangeInternal(this, mode) }
    }

    /**
     * PositioningMode.valueOf(mode.name) is evaluated again for each listener. Output listeners
     * are told before UI listeners.
     */
    private fun notifyModeChangeInternal(hub: PositioningHub, mode: PositioningMode2) {
        for (listener in hub.listeners) {
            listener.onPositioningModeChange(PositioningMode.valueOf(mode.name));
        }

        for (l in hub.uiListeners) {
            l.onPositioningModeChange(PositioningMode.valueOf(mode.name))
        }
    }

    fun notifyList(list: List<*>) {
        dispatcher.launchIo { notifyListInternal(this, list) }
    }

    private fun notifyListInternal(hub: PositioningHub, list: List<*>) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    override fun onPoint(point: Point) {
        dispatcher.launchIo { notifyPointInternal(this, point) }
    }

    private fun notifyPointInternal(hub: PositioningHub, point: Point) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    override fun onSetUpdate(set: Set<*>) {
        dispatcher.launchIo { notifySetListeners(this, set) }
    }

    fun requestFeedback(function: () -> Unit, callback: (List<*>) -> Unit) {
        // Unlike the other entry points, this is not wrapped in launchIo. The callback runs
        // whenever positioningEngine.checkEnvironment invokes its result lambda, and function is
        // passed through untouched.
        positioningEngine.checkEnvironment(function) { requestFeedbackInternal(callback, this, it) }
    }

    private fun requestFeedbackInternal(callback: (List<*>) -> Unit, hub: PositioningHub, list: List<*>) {
        // Each element must be a FeedbackEvent, or the cast throws ClassCastException. Type and
        // code map by constant name, and the output keeps the input order and size, so two events
        // give two infos.
        callback(list.map { event ->
            event as FeedbackEvent
            UserFeedbackInfo(
                UserFeedbackType.valueOf(event.type.name),
                UserFeedbackCode.valueOf(event.code.name),
                event.message
            )
        })
    }

    companion object {
        /**
         * Maps a location to a floor key by which of buildingId, bramerelFloor and venueId are
         * present. A FLOOR needs all three. A SHARED_FLOOR needs a floor and venue but no
         * building. All three absent means outdoor. Any other mix, such as a FLOOR with no
         * buildingId or only a venueId, gives null, and the caller rejects it.
         */
        fun resolveSourceKey(location: BramerelLocation): LocationFix? {
            val buildingId = location.buildingId
            val floor = location.bramerelFloor
            val venueId = location.venueId
            // For example, buildingId "B1", venueId "V1" and a FLOOR with id "F2" give
            // IndoorFloorId("F2", "B1").
            return if (buildingId != null && floor != null && venueId != null && floor.type == BramerelFloor.Type.FLOOR) {
                IndoorFloorId(floor.id, buildingId)
            } else if (buildingId == null && floor != null && venueId != null && floor.type == BramerelFloor.Type.SHARED_FLOOR) {
                // 没有 siteId 但有 floorId 和 venueId 时，创建虚拟 siteId
                val virtualSiteId = "virtual_${floor.id}"
                // A SHARED_FLOOR with id "F2" and no building gives IndoorFloorId("F2",
                // "virtual_F2").
                IndoorFloorId(floor.id, virtualSiteId)
            } else if (buildingId == null && floor == null && venueId == null) {
                // Every outdoor location gets a new OutdoorFloorId instance.
                OutdoorFloorId()
            } else {
                null
            }
        }

        /**
         * Reads device hardware and build information
         */
        fun logDeviceInfo() {
            val model = Build.MODEL
            val manufacturer = Build.MANUFACTURER
            val brand = Build.BRAND
            val device = Build.DEVICE
            val product = Build.PRODUCT
            val hardware = Build.HARDWARE
            val board = Build.BOARD
            val bootloader = Build.BOOTLOADER
            val display = Build.DISPLAY
            val fingerprint = Build.FINGERPRINT
            val id = Build.ID
            val tags = Build.TAGS
            val type = Build.TYPE
            val user = Build.USER
            val host = Build.HOST
            val codename = Build.VERSION.CODENAME
            val release = Build.VERSION.RELEASE
        }
    }

    override fun onStart() {
        dispatcher.launchIo { notifyStartInternal(this) }
    }

    private fun notifyStartInternal(hub: PositioningHub) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }

    override fun onBearingChange(bearing: Float) {
        dispatcher.launchIo { notifyBearing(this, bearing) }
    }

    override fun onWheelchairSpeedChange(speed: Float) {
        dispatcher.launchIo { notifyWheelchairSpeed(speed, this) }
    }

    override fun onPause() {
        dispatcher.launchIo { notifyPauseInternal(this) }
    }

    private fun notifyPauseInternal(hub: PositioningHub) {
        for (listener in hub.listeners) {
            // no listener callback for this event
        }
    }
}
