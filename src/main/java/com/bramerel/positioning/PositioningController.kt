/*
 * Receives events from its four child components and from upstream listeners, keeps a 60-second
 * window of recent BluePoint samples tagged with the fusion state, and passes results to every
 * registered LocationListener. A segment event locks movementState and reports where the move
 * began. A later floor update picks the floor whose stored pressure offset best matches the
 * measured height change and feeds that height back into distanceTracker. The next onStateChange
 * or onEvent pairs the arrival with the locked scene and unlocks it. Event handling runs inside
 * execute blocks, while doStop resets state directly, and params must be set by initTaskProcessor
 * before doStart runs.
 */
package com.bramerel.positioning

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.exp

import org.maplibre.geojson.Point

// 定位信号和状态的流控制, 不是UI的视图控制, 会维护连续信号的自有状态机做信号筛选
// 1. 过滤无效信号
// 2. 处理楼层状态机, 此状态机的作用是在跨楼层的时候保证楼层和经纬度的一致性
// 3. 输出经过以上层处理的信号
class PositioningController(
    serviceRegistry: ServiceRegistry,
    eventCounter: ThrottledEventCounter,
    config: FusionInputs,
) : LifecycleComponent(PositioningController::class.java.simpleName, serviceRegistry, eventCounter),
    SensorDataListener,
    ResultListener,
    SensorListener2,
    NavigationListener,
    PositioningListener4 {

    /**
     * The child components are built from the shared config; init registers them as dependencies
     * and wires their events together.
     */
    val wifiLocator: DualModeEngine =
        DualModeEngine(serviceRegistry, eventCounter, config.source, config.sampler)
    @JvmField val distanceTracker: DistanceTracker = DistanceTracker(serviceRegistry, eventCounter, config.source)
    val headingTracker: VerticalMotionDetector = VerticalMotionDetector(serviceRegistry, eventCounter, config)
    val motionTracker: PositionMatcher = PositionMatcher(serviceRegistry, eventCounter, config)
    val config: FusionInputs = config
    /**
     * Non-null only from onSegment until the next onStateChange, onEvent, onStart or doStop; while
     * it is set, onLocation forwards raw points.
     */
    @Volatile
    var movementState: ChangeExtra? = null // 楼层状态机的场景状态
    @Volatile
    lateinit var params: VerticalFloorChangeDetectorParams
    /**
     * Holds the latest DetectorState from onResult and is stamped onto each incoming sample.
     */
    val status: AtomicReference<DetectorState> = AtomicReference(DetectorState.STOPPED)
    /**
     * Kept in arrival order, oldest first; trimming only ever looks at the head, so the 60-second
     * window holds only when timestamps arrive in order.
     */
    val recentSamples: ConcurrentLinkedQueue<Pair<BluePoint, DetectorState>> = ConcurrentLinkedQueue()
    /**
     * Casts every registered event listener, so each one must implement LocationListener or the
     * cast throws; the list is rebuilt on each access.
     */
    private val listeners get() = eventListeners.map { it as LocationListener }

    init {
        addDependency(wifiLocator, true)
        addDependency(distanceTracker, true)
        addDependency(headingTracker, true)
        addDependency(motionTracker, true)
        // Event chain: wifiLocator feeds distanceTracker, which feeds headingTracker and this
        // controller; headingTracker and motionTracker also report here, and this controller's own
        // events go to distanceTracker and motionTracker.
        wifiLocator.addEventListener(distanceTracker)
        distanceTracker.addEventListener(headingTracker)
        distanceTracker.addEventListener(this)
        headingTracker.addEventListener(this)
        motionTracker.addEventListener(this)
        addEventListener(distanceTracker)
        addEventListener(motionTracker)
    }

    /**
     * Only notifies listeners; movementState and the samples stay as they are until doStop.
     */
    fun onStop() {
        execute {
            notifyCleared()
        }
    }

    private fun notifyCleared() {
        listeners.forEach { it.onStop2() }
    }

    // The distance tracker's baseline has converged: listeners check again.
    override fun onReset() = onStart()

    /**
     * Clears any locked scene first, so a later onStateChange or onEvent cannot pair with a
     * segment from before the restart.
     */
    fun onStart() {
        execute {
            movementState = null
            doSomethingBecauseGpsIsStartedAgain()
        }
    }

    /**
     * 通知监听器重新开始
     */
    private fun doSomethingBecauseGpsIsStartedAgain() {
        listeners.forEach { it.onStart2() }
    }

    /**
     * Scale events go straight into distanceTracker's running average.
     */
    override fun onScaleChanged(event: Double) {
        execute {
            distanceTracker.updateAverage(event)
        }
    }

    override fun onDataReceived(event: BluePoint) {
        execute {
            // Each sample records the fusion state current at its arrival.
            recentSamples.add(Pair(event, status.get()))
            // The comparison is strict, so a sample exactly 60000 older is kept. Example: with
            // samples at 0 and 30000, adding one at 70000 drops the 0 entry (70000 > 60000) and
            // keeps 30000.
            while (recentSamples.isNotEmpty() && (event.timestamp - recentSamples.peek()!!.first.timestamp) > 60_000) {
                recentSamples.poll()
            }
        }
    }

    // 锁定期间只转发原始的经纬度
    fun onLocation(location: Point?) {
        execute {
            if (movementState != null) {
                listeners.forEach { it.onPoint(location) }
            }
        }
    }

    // 用户场景状态变化
    // 1. 锁定场景状态
    // 2. 发送锁定时刻的位置和场景变化
    override fun onSegment(event: ChangeExtra) {
        execute {
            // Without a current sensor fix, or with no recorded sample, the event is dropped and
            // movementState is left unchanged.
            val loc = config.sampler.sensorState
            if (loc == null) {
                return@execute
            }

            var oldLocation = recentSamples.toList().lastOrNull()?.first ?: return@execute
            // For dynamic up or down scenes, the start point moves back along the track: walk from
            // the newest sample to older ones, summing haversine distances, and take the first
            // sample at which the sum reaches 5.0. Example: step distances 2, 2, 2 give sums 2, 4,
            // 6, so the sample three steps back is used.
            if (event == ChangeExtra.DYNAMIC_UP || event == ChangeExtra.DYNAMIC_DOWN) {
                val reversedSamples = recentSamples.toList().asReversed()
                var totalDistance = 0.0

                for (i in 1 until reversedSamples.size) {
                    totalDistance +=
                        GeoMath.haversine(
                            reversedSamples[i].first.latitude,
                            reversedSamples[i].first.longitude,
                            reversedSamples[i - 1].first.latitude,
                            reversedSamples[i - 1].first.longitude
                        )

                    if (totalDistance >= 5.0) {
                        oldLocation = reversedSamples[i].first
                        break
                    }
                }

                // If the whole track sums to less than 5.0, including the single-sample case, the
                // oldest sample is used.
                if (totalDistance < 5.0) {
                    oldLocation = reversedSamples.last().first
                }
            }

            // Locks the scene; onLocation now forwards raw points until a pairing event clears it.
            movementState = event
            listeners.forEach { it.onEventWithSource(oldLocation, loc, event) }
        }
    }

    // 记录楼层变化
    override fun onSegmentUpdate(event: ChangeExtra, newFloorLevel: Double, oldFloorLevel: Double, maybeMaxDistanceWith: Double?) {
        execute {
            // 逐层比较高度差, 取误差最小的楼层, 并按误差求得一个[0:1]的权重
            val currentFix = config.sampler.sensorState
            // The floor belief comes from estimator.fixCache, keyed by the fix position. On a
            // cache miss while running, listeners are asked to reset and the update is abandoned
            // without clearing the samples.
            val maybeFloor2Diff = if (currentFix != null) {
                val maybeFloor = config.estimator.fixCache.getIfPresent(currentFix.position)
                if (maybeFloor != null) {
                    Pair(currentFix, maybeFloor)
                } else {
                    if (isRunning) {
                        listeners.forEach {
                            it.onReset2()
                        }
                    }
                    null
                }
            } else {
                null
            }

            if (maybeFloor2Diff == null) {
                return@execute
            }

            val (fix, absoluteBelief) = maybeFloor2Diff
            val deltaDistance = newFloorLevel - oldFloorLevel
            // Below 0.2 in magnitude, the user is treated as staying on the current fix with full
            // weight 1.0, and the floor search is skipped.
            val floorChangeTopListAndWeight = if (abs(deltaDistance) < 0.2) { // 高度差很小, 视为仍在本层
                Pair(fix, 1.0)
            } else {
                val building = absoluteBelief.building
                var candidate: LocationFix = fix
                var candidateDiff = Double.POSITIVE_INFINITY
                // Picks the floor whose lookupPressure offset from the current fix is closest to
                // deltaDistance. Floors with no offset are skipped, and the strict comparison
                // keeps the earlier floor on ties. Example: offsets -3.1, 0 and 3.2 with
                // deltaDistance 3.0 give differences 6.1, 3.0 and 0.2, so the third floor wins
                // with candidateDiff 0.2.
                building.floors.forEach { floor ->
                    // 先搜索离海拔差最近的楼层
                    val rel = absoluteBelief.lookupPressure(fix, floor.floorId)
                    if (rel != null && candidateDiff > abs(rel - deltaDistance)) {
                        candidate = floor.floorId
                        candidateDiff = abs(rel - deltaDistance)
                    }
                }

                // A single-floor building yields no floor.
                if (building.floors.size == 1) {
                    null
                } else {
                    // When the best floor is the first or last, the offset one step past it is the
                    // offset to that end floor plus the offset between the end floor and its
                    // neighbour. If that overshoot fits deltaDistance at least as well, no floor
                    // is chosen. Both lookups must exist here, because !! throws on null.
                    val rejectedAtBoundary = if (candidate == building.floors.first().floorId || candidate == building.floors.last().floorId) { // 落在边界
                        val totalDeltaDistance = if (candidate == building.floors.first().floorId) {
                            val delta1 = absoluteBelief.lookupPressure(fix, building.floors[0].floorId)!!
                            val delta2 = absoluteBelief.lookupPressure(building.floors[1].floorId, building.floors[0].floorId)!!
                            delta1 + delta2
                        } else {
                            val delta1 = absoluteBelief.lookupPressure(fix, building.floors[building.floors.size - 1].floorId)!!
                            val delta2 = absoluteBelief.lookupPressure(building.floors[building.floors.size - 2].floorId, building.floors[building.floors.size - 1].floorId)!!
                            delta1 + delta2
                        }
                        // 越过边界楼层的高度差不差于候选楼层时, 无法确定楼层
                        abs(totalDeltaDistance - deltaDistance) <= candidateDiff
                    } else {
                        false
                    }
                    if (rejectedAtBoundary) {
                        null
                    } else if (candidateDiff != Double.POSITIVE_INFINITY) {
                        // 确保 params 已初始化
                        params::class.java
                        params::class.java
                        // The weight is Gaussian in candidateDiff with denominator 0.09: a
                        // difference of 0 gives 1.0, and a difference of 0.3 gives exp(-1), about
                        // 0.37.
                        Pair(candidate, exp(-candidateDiff * candidateDiff / 0.09f))
                    } else {
                        // No floor had any offset from the current fix.
                        null
                    }
                }
            }

            // Null means no floor could be chosen; listeners still receive the event, with a null
            // floor.
            if (floorChangeTopListAndWeight == null) {
                notifyFloorState(null, event)
            } else {
                // The tracker's average takes the caller's distance when one is given. Otherwise
                // it takes the old level plus the chosen floor's offset from the fix; for example,
                // old level 10.0 and offset 3.2 give 13.2.
                if (maybeMaxDistanceWith != null) {
                    distanceTracker.updateAverage(maybeMaxDistanceWith)
                } else {
                    val alternative = absoluteBelief.lookupPressure(fix, floorChangeTopListAndWeight.first)!!
                    distanceTracker.updateAverage(oldFloorLevel + alternative)
                }
                notifyFloorState(floorChangeTopListAndWeight.first, event)
            }
            // Once any floor decision is reported, the samples are cleared, so the next segment
            // measures its start point only from later samples.
            recentSamples.clear()
        }
    }

    private fun notifyFloorState(floor: LocationFix?, event: ChangeExtra) {
        listeners.forEach { it.onEvent(floor, event) }
    }

    // 记录融合状态
    override fun onResult(event: DetectorState) {
        execute {
            status.set(event)
            // On STOPPED, the last position is added again with the current wall-clock time. It
            // becomes the newest sample for onSegment and stays in the window counted from that
            // time.
            if (event == DetectorState.STOPPED && recentSamples.isNotEmpty()) {
                val lastFix = recentSamples.toList().last().first
                val newFix = BluePoint(
                    lastFix.floor,
                    lastFix.latitude,
                    lastFix.longitude,
                    lastFix.accuracy,
                    System.currentTimeMillis()
                )
                recentSamples.add(Pair(newFix, event))
            }
        }
    }

    override fun onStateChange(dataPackage: BluePoint, event: Boolean) {
        execute {
            // One-shot pairing: the locked scene is read and cleared before notifying, so only the
            // first arrival after a segment is paired, and later calls do nothing until the next
            // onSegment.
            val change = movementState
            if (change != null) {
                movementState = null
                listeners.forEach { it.onEventPaired(
                    dataPackage.floor,
                    Pair(dataPackage, event),
                    change
                ) }
            }
        }
    }

    /**
     * Same one-shot pairing as onStateChange, but with no BluePoint data.
     */
    override fun onEvent(dataPackage: LocationFix) {
        execute {
            val change = movementState
            if (change != null) {
                movementState = null
                listeners.forEach { it.onEventPaired(
                    dataPackage,
                    null,
                    change
                ) }
            }
        }
    }

    /**
     * Not wrapped in execute; resets the lock, the fusion state and the sample window directly.
     */
    override fun doStop() {
        movementState = null
        status.set(DetectorState.STOPPED)
        recentSamples.clear()
    }

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        // params is read from the config source here; doStart and floor decisions rely on it being
        // set.
        this.params = config.source.verticalFloorChangeDetectorParams
    }

    override fun doStart() {
        // Reading the lateinit params throws if initTaskProcessor has not set it, so start fails
        // before initialize runs.
        params::class.java
        VerticalFloorChangeDetectorParams.initialize()
    }
}
