/*
 * Base for controllers that keep the latest BluePoint and push positioning events to map
 * listeners, each of which is cast to MapEventListener. Subclasses decide through acceptData,
 * handleData and createResult how results are taken in. notifyDataUpdate, updateMode and the
 * companion helpers fan the events out to the listeners. Environment and sensor state live in the
 * shared BuildingStateCache, and updateLocation forwards each fix to the LocationDispatcher.
 */
package com.bramerel.positioning

import org.maplibre.geojson.Point
import java.util.concurrent.CopyOnWriteArraySet

abstract class PositioningController3(
    name: String,
    registry: ServiceRegistry,
    counter: ThrottledEventCounter,
    @JvmField val config: BuildingStateCache,
    @JvmField val engine: LocationDispatcher
) : LifecycleComponent(name, registry, counter) {

    /**
     * Volatile because it is written from doStop and updateLocation and may be read from other
     * threads.
     */
    @Volatile
    @JvmField var lastPosition: BluePoint? = null
    val strategy = AreaTypeResolver(config)

    override fun doStop() {
        lastPosition = null
    }

    abstract fun handleData(result: PositioningResult)
    open fun onUpdate() {}
    abstract fun acceptData(result: PositioningResult): Boolean
    abstract fun createResult(): AdState
    /**
     * createResult is called once per listener, so each listener may get a separate AdState.
     */
    fun notifyDataUpdate(result: PositioningResult) {
        for (listener in eventListeners) {
            (listener as MapEventListener).onPositioningResult(result, createResult())
        }
    }

    fun submitPosition(position: BluePoint) {
        // Listeners are notified through execute rather than inline on the caller's thread.
        execute { notifyPosition(position, this) }
    }

    /**
     * Stores the new state in every case, but notifies listeners and returns true only when it
     * differs from the previous one.
     */
    fun updateMode(state: FloorChangeState): Boolean {
        val cache = config
        val previous = cache.currentEnvironment
        cache.currentEnvironment = state
        if (previous != state) {
            state.name
            for (listener in eventListeners) {
                (listener as MapEventListener).onFloorChanged(state)
            }
            return true
        }
        return false
    }

    fun updateLocation(locationFix: LocationFix, context: FloorChangeReason) {
        val cache = config
        // A changed fix moves the stored position to that floor, and lastPosition stays null if
        // there was none. The dispatcher is called even when the fix is unchanged.
        if (cache.sensorState != locationFix) {
            cache.sensorState = locationFix
            lastPosition = lastPosition?.copy(floor = locationFix)

        }
        engine.dispatchLoss(locationFix, context)
    }

    companion object {
        /**
         * Every listener must be a MapEventListener, or the cast throws.
         */
        fun notifyPosition(position: BluePoint, controller: PositioningController3) {
            position.toString()
            controller.name
            for (listener in controller.eventListeners) {
                (listener as MapEventListener).onLocation(position)
            }
        }

        @JvmStatic fun sendFeedback(
            feedback: FeedbackEvent,
            s: String,
            set: CopyOnWriteArraySet<out Any>
        ) {
            // Logged as an error before any listener is called; s goes in as the log call's second
            // argument.
            AppLogger.logError("Send feedback to user: $feedback", s)
            for (listener in set) {
                (listener as MapEventListener).onFeedback(feedback)
            }
        }

        // Moves the position step by step along each displacement's bearing and length
        @JvmStatic fun applyMovements(position: BluePoint, list: List<Displacement>): BluePoint {
            list.size
            position.toString()
            // Each step starts from the previous result, so moves chain: 5 m north then 5 m east
            // ends about 5 m north and 5 m east of the start. Each step resets the timestamp,
            // while an empty list returns a copy with the original one.
            var updated = position.copy()
            for (movement in list) {
                movement.toString()
                val bearing = movement.bearing
                val length = movement.length
                val moved = Point.fromLngLat(updated.longitude, updated.latitude)
                    .let { GeoMath.offsetPoint(it, length, bearing) }
                updated =
                    updated.copy(
                        latitude = moved.latitude(),
                        longitude = moved.longitude(),
                        timestamp = (System.currentTimeMillis())
                    )
            }
            updated.toString()
            return updated
        }
    }
}
