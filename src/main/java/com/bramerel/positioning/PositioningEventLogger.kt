/*
 * Turns positioning listener callbacks into encrypted, timestamped text entries in the file store.
 * Each callback hands its work to execute, and a companion helper then formats it. Scalar and
 * state events go through logMetrics under the "Metrics" category. Location updates and particle
 * sets are written as JSON under their own categories. onBearingChange only remembers the value so
 * later location entries can append it. Every write ends in logBehavior, which drops the entry
 * while secretKey is null, so nothing is recorded until a key is present.
 */
package com.bramerel.positioning

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bramerel.positioning.api.positioning.BramerelLocation
import com.bramerel.positioning.api.positioning.PositioningMode
import com.bramerel.positioning.api.positioning.PositioningState
import org.json.JSONArray
import org.json.JSONObject
import javax.crypto.SecretKey

/**
 * Positioning Event Logger
 * 
 * Records positioning-related behavior events, encrypted with the current secret key,
 * including location updates, particle changes, bearing changes and metrics.
 */
class PositioningEventLogger(
    registry: ServiceRegistry,
    counter: ThrottledEventCounter,
    val logStore: FileStore
) : LifecycleComponent(PositioningEventLogger::class.java.simpleName, registry, counter), PositioningListener5 {

    /**
     * The last bearing from onBearingChange, appended to each BluePointsChanges entry. String
     * concatenation prints it as "null" before the first bearing arrives or after doStop.
     */
    @Volatile
    var bearing: Float? = null
    
    /**
     * Key for CryptoUtils.encrypt; while it is null, logBehavior silently discards every entry.
     */
    @Volatile
    var secretKey: SecretKey? = null
    
    /**
     * Custom serializers shape ParticleView and ParticlesSummary output. Disabling HTML escaping
     * keeps characters such as '<', '>' and '=' literal instead of turning them into unicode
     * escapes.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(ParticleView::class.java, PositionSerializer())
        .disableHtmlEscaping()
        .registerTypeAdapter(ParticlesSummary::class.java, PositionJsonSerializer())
        .create()

    /**
     * Clearing both fields means a restarted logger writes nothing until a key is set again, and
     * does not attach a bearing from the previous run.
     */
    override fun doStop() {
        bearing = null
        secretKey = null
    }

    /**
     * Deferred through execute like the other callbacks. The map and summary are read later inside
     * logParticles, not at call time.
     */
    override fun onParticlesUpdate(map: Map<LocationFix, List<ParticleView>>, summary: ParticlesSummary?) {
        execute { logParticles(this, summary, map) }
    }

    /**
     * Stores the value without writing any entry.
     */
    override fun onBearingChange(f1: Float) {
        execute {
            setBearing(this, f1)
        }
    }

    override fun onLocationChange(location: BramerelLocation) {
        execute {
            logLocation(this, location)
        }
    }

    override fun onPositioningModeChange(mode: PositioningMode) {
        execute {
            logPositioningMode(this, mode)
        }
    }

    override fun onStateChange(state: PositioningState) {
        execute {
            logStateChange(this, state)
        }
    }

    override fun onWheelchairSpeedChange(f1: Float) {
        execute {
            logWheelchairSpeed(this, f1)
        }
    }

    /**
     * The heading value is recorded under the event name onAmpChange.
     */
    override fun onHeadingUpdate(d: Double) {
        execute {
            logAmp(this, d)
        }
    }

    override fun onTransitionEnd(floor: LocationFix, context: FloorChangeReason) {
        execute {
            logFloorChange(this, floor, context)
        }
    }

    /**
     * Writes synchronously on the caller's thread, bypassing execute. For example,
     * logMetrics("onDurationChange", "1200") stores "<millis> onDurationChange 1200" under
     * category Metrics.
     */
    fun logMetrics(event: String, value: String) {
        logBehavior("Metrics", "$event $value")
    }

    override fun onFloorChangeStateChange(scenario: FloorChangeState) {
        execute {
            logPositioningScenario(this, scenario)
        }
    }

    override fun onDetectorStateChange(state: DetectorState) {
        execute {
            logMove(this, state)
        }
    }

    override fun onMotionUpdate(d: Double, motion: Motion) {
        execute {
            logDeltaPressure(this, d, motion)
        }
    }

    override fun onPositionUpdate(d: Double, d1: Double, d2: Double, d4: Double) {
        execute {
            logGradient(this, d, d1, d2, d4)
        }
    }

    override fun onParameterUpdate(s: String, l: Long, d: Double) {
        execute {
            logWcMotion(this, s, l, d)
        }
    }

    override fun onTimeUpdate(i: Int, l: Long) {
        execute {
            logWifiQuota(this, i, l)
        }
    }

    override fun onStepsUpdate(l: Long) {
        execute {
            logDuration(this, l)
        }
    }

    override fun onTransitionStart(floor: LocationFix, context: FloorChangeReason) {
        execute {
            logCurrentFloorLeaving(this, floor, context)
        }
    }

    override fun onSpeedChange(d: Double) {
        execute {
            logHorizontalStepsDistance(this, d)
        }
    }

    override fun onAdStateChange(engineState: AdState) {
        execute {
            logSubPositioningEngine(this, engineState)
        }
    }


    /**
     * The whole line, including the epoch-millisecond timestamp prefix, is encrypted before it
     * reaches logStore. The category selects where the entry goes within "PositioningBehaviors".
     */
    fun logBehavior(category: String, message: String) {
        // Reads the volatile field once, so the null check and the encryption use the same key
        // even if doStop clears it in between.
        val key = secretKey
        if (key != null) {
            val encrypted = CryptoUtils.encrypt(System.currentTimeMillis().toString() + " " + message, key)
            logStore.writeText("PositioningBehaviors", category, encrypted)
        }
    }

    companion object {
        /**
         * Builds one JSON entry with five parts: non-empty floors ("p"), the summary ("ps"),
         * particle ids grouped by floor excluding the best particle's floor ("pfdb"), ids not
         * restriction-checked ("prcf"), and ids outside the transit area ("pitaf").
         */
        private fun logParticles(
            logger: PositioningEventLogger,
            summary: ParticlesSummary?,
            map: Map<LocationFix, List<ParticleView>>
        ) {
            val bestParticle: ParticleView? = summary?.bestParticle
            // A LinkedHashMap keeps the incoming floor order in the serialized "p" object.
            val nonEmpty: MutableMap<LocationFix, List<ParticleView>> = LinkedHashMap()

            // Filter empty arrays
            for ((key, value) in map) {
                if (value.isNotEmpty()) {
                    nonEmpty[key] = value
                }
            }

            val obj = JSONObject(logger.gson.toJson(nonEmpty))
            // A null summary makes org.json's put drop the "ps" key entirely rather than writing a
            // JSON null.
            val ps = if (summary != null) JSONObject(logger.gson.toJson(summary)) else null
            
            val particles = nonEmpty.values.flatten()

            // Particles that are not on the best particle's floor
            val otherFloorParticles: MutableList<ParticleView> = ArrayList()
            for (particle in particles) {
                // With no summary or no best particle, the comparison is against null, so every
                // particle lands in the other-floor list.
                if (particle.floorId != bestParticle?.floorId) {
                    otherFloorParticles.add(particle)
                }
            }

            val idsByFloor: MutableMap<LocationFix, MutableList<Int>> = LinkedHashMap()
            for (particle in otherFloorParticles) {
                val floor = particle.floorId
                var ids = idsByFloor[floor]
                // Creates the list the first time a floor is seen and stores it back. Later
                // particles on that floor append to the same list.
                if (ids == null && !idsByFloor.containsKey(floor)) {
                    ids = ArrayList()
                }
                ids!!.add(particle.id)
                idsByFloor[floor] = ids
            }
            
            val floorIds = JSONObject()
            for ((key, value) in idsByFloor) {
                // Keys are "source,label". For example, particles 3 and 7 on a floor whose source
                // is S and label L2 produce "S,L2":[3,7].
                floorIds.put("${key.source},${key.position.label}", JSONArray(value))
            }
            
            // Gson serializes the id list and org.json reparses it, so "prcf" holds a plain array
            // of ints.
            val unchecked = particles.filter { !it.isRestrictionChecked }
            val uncheckedIds = unchecked.mapTo(ArrayList()) { it.id }
            val uncheckedArray = JSONArray(logger.gson.toJson(uncheckedIds))
            
            // "pitaf" lists the ids of particles whose isInIoTransitArea flag is false.
            val outsideTransit = particles.filter { !it.isInIoTransitArea }
            val outsideTransitIds = outsideTransit.mapTo(ArrayList()) { it.id }
            val outsideTransitArray = JSONArray(logger.gson.toJson(outsideTransitIds))
            
            val root = JSONObject()
            root.put("p", obj)
            root.put("ps", ps)
            root.put("pfdb", floorIds)
            root.put("prcf", uncheckedArray)
            root.put("pitaf", outsideTransitArray)
            // Every backslash is stripped from the serialized text, including the ones org.json
            // places before '/'. The trailing newline separates particle entries.
            logger.logBehavior("ParticlesChanges", root.toString().replace("\\", "") + "\n")
        }

        private fun logWheelchairSpeed(logger: PositioningEventLogger, f1: Float) {
            logger.logMetrics("onWheelchairSpeedChange", f1.toString())
        }

        /**
         * The message is "source label reason", space-separated, matching onCurrentFloorLeaving.
         */
        private fun logFloorChange(logger: PositioningEventLogger, floor: LocationFix, context: FloorChangeReason) {
            logger.logMetrics("onFloorChange", "${floor.source} ${floor.position.label} $context")
        }

        private fun logHorizontalStepsDistance(logger: PositioningEventLogger, d: Double) {
            logger.logMetrics("onHorizontalStepsDistance", d.toString())
        }

        private fun logStateChange(
            logger: PositioningEventLogger,
            state: PositioningState
        ) {
            logger.logMetrics("onStateChange", state.toString())
        }


        private fun logPositioningScenario(
            logger: PositioningEventLogger,
            scenario: FloorChangeState
        ) {
            logger.logMetrics("onPositioningScenarioChange", scenario.toString())
        }

        private fun logMove(logger: PositioningEventLogger, state: DetectorState) {
            logger.logMetrics("onMoveChange", state.toString())
        }

        private fun logDeltaPressure(logger: PositioningEventLogger, d: Double, motion: Motion) {
            // The pressure delta and motion are joined with a comma into a single value.
            logger.logMetrics("onDeltaPressureChange", "$d,$motion")
        }

        private fun logGradient(
            logger: PositioningEventLogger,
            d: Double,
            d1: Double,
            d2: Double,
            d4: Double
        ) {
            // The four values keep their parameter order, comma-joined.
            logger.logMetrics("onGradientChange", "$d,$d1,$d2,$d4")
        }

        private fun logWcMotion(logger: PositioningEventLogger, s: String, l: Long, d: Double) {
            logger.logMetrics("onWcMotionChange", "$s,$l,$d")
        }

        private fun logWifiQuota(logger: PositioningEventLogger, i: Int, l: Long) {
            logger.logMetrics("onWifiQuotaChange", "$i,$l")
        }

        private fun logAmp(logger: PositioningEventLogger, d: Double) {
            logger.logMetrics("onAmpChange", d.toString())
        }

        private fun logDuration(logger: PositioningEventLogger, l: Long) {
            logger.logMetrics("onDurationChange", l.toString())
        }

        private fun logCurrentFloorLeaving(
            logger: PositioningEventLogger,
            floor: LocationFix,
            context: FloorChangeReason
        ) {
            logger.logMetrics("onCurrentFloorLeaving", "${floor.source} ${floor.position.label} $context")
        }

        private fun logSubPositioningEngine(
            logger: PositioningEventLogger,
            engineState: AdState
        ) {
            logger.logMetrics("onSubPositioningEngineChange", engineState.toString())
        }

        private fun logPositioningMode(
            logger: PositioningEventLogger,
            mode: PositioningMode
        ) {
            logger.logMetrics("onPositioningModeChange", mode.toString())
        }

        private fun setBearing(logger: PositioningEventLogger, f1: Float) {
            logger.bearing = f1
        }

        private fun logLocation(logger: PositioningEventLogger, location: BramerelLocation) {
            // Location JSON, then a space, then the most recent stored bearing.
            logger.logBehavior("BluePointsChanges", logger.gson.toJson(location) + " " + logger.bearing)
        }
    }
}
