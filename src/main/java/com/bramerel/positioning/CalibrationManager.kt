/*
 * Builds and connects a calibration pipeline, then relays its events to outside listeners. The
 * init block creates a sensor hub, an engine and a PositioningManager2 that share one executor and
 * one event counter. It registers this object as a listener on all three. Sensor readings go to
 * the engine only while the engine is a dependency of the manager. Feedback, calibration results,
 * success and stop events reach each registered CalibrationListener2 through tasks launched on
 * taskExecutor's IO path.
 */
package com.bramerel.positioning

import android.content.Context
import com.google.common.collect.Sets
import com.google.gson.GsonBuilder
import com.bramerel.positioning.api.UserFeedbackCode
import com.bramerel.positioning.api.UserFeedbackInfo
import com.bramerel.positioning.api.UserFeedbackType
import java.util.concurrent.CopyOnWriteArraySet

internal class CalibrationManager constructor(
    private val context: Context
) : SensorListener, ComponentListener, CalibrationListener {

    /**
     * One executor is shared by the engine, the hub and the manager, and launchIo on it carries
     * every listener notification, so listeners are called off the caller's thread.
     */
    private val taskExecutor = ServiceRegistry()
    private val tag = this::class.simpleName!!
    private val sensorChecker: BuildingStateCache
    private val engine: PositioningModule
    private val sensorHub: SensorHub
    val positioningManager: PositioningManager2
    /**
     * The copy-on-write set lets the notify helpers iterate a snapshot while listeners register
     * concurrently, and registering the same listener twice keeps one entry.
     */
    private val feedbackListeners: CopyOnWriteArraySet<CalibrationListener2> = Sets.newCopyOnWriteArraySet()

    init {
        // The same counter instance is passed to the engine, the hub and the manager.
        val eventCounter = ThrottledEventCounter()
        val config = PositioningManager(context)
        sensorChecker = BuildingStateCache(context)
        val sensorValidator = AndroidCheckList(context)
        engine = AndroidSensorBase(context, taskExecutor, eventCounter, "calibration") // AndroidSensorBase
        sensorHub = SensorHub(context, taskExecutor, eventCounter, config)
        positioningManager = PositioningManager2(
            context,
            taskExecutor,
            eventCounter,
            config,
            sensorChecker,
            sensorHub,
            sensorValidator
        )

        LogManager.instance.initLogger(context)
        Diagnostics.install()
        // Every key of SENSOR_PRIORITIES is enabled, and Pressure is added only when
        // isScanningAllowed() returns true.
        PositioningManager2.SENSOR_PRIORITIES.keys.forEach {
            sensorHub.enableSensor(it)
        }
        if (sensorChecker.isScanningAllowed()) {
            sensorHub.enableSensor(SensorType.Pressure)
        }

        // The hub notifies this object and the manager, so each reading reaches both.
        sensorHub.addListener(this)
        sensorHub.addListener(positioningManager)

        // Both the engine and the hub are added as dependencies with true, and the
        // hasDependency(engine) checks below use that registration to decide whether the engine
        // gets readings, sessions and results.
        positioningManager.addDependency(engine, true)
        positioningManager.addEventListener(engine)
        engine.addEventListener(this)
        positioningManager.addListener(this)

        positioningManager.stateListeners.add(this)

        positioningManager.addDependency(sensorHub, true)
    }

    /**
     * Returns whatever requestStart returns after making sure today's log exists, and it starts an
     * engine session only when that result is true and the engine is still a dependency.
     */
    fun stopIfIdle(): Boolean {
        LogManager.instance.ensureLogForToday(context)
        return positioningManager.requestStart { }.also {
            if (it && positioningManager.hasDependency(engine)) {
                engine.initSession()
            }
        }
    }

    /**
     * Readings are dropped while the engine is not a dependency.
     */
    override fun onUpdate(reading: Timestamped) {
        if (positioningManager.hasDependency(engine)) {
            engine.onSampleUpdate(reading)
        }
    }

    override fun onUpdate(feedback: FeedbackEvent) {
        taskExecutor.launchIo {
            notifyUserFeedback(this@CalibrationManager, feedback)
        }
    }

    /**
     * The manager's callback receives FeedbackEvent values, and mapFeedbackList converts them to
     * UserFeedbackInfo before function2 sees them.
     */
    fun collectFeedback(function: () -> Unit, function2: (List<UserFeedbackInfo>) -> Unit) {
        positioningManager.dispatchCallback(function) { mapFeedbackList(function2, this, it) }
    }

    fun registerListener(listener: CalibrationListener2) {
        feedbackListeners.add(listener)
    }

    override fun onStart() {
        positioningManager.requestStop { }
    }

    /**
     * The engine gets the result as JSON under "StepCalibrationResult" only when it is a
     * dependency and a LocationProvider; serializeSpecialFloatingPointValues lets NaN or infinite
     * fields serialize instead of making Gson throw. Listeners are notified in every case.
     */
    override fun onCalibrationResult(calibrationResult: CalibrationResult) {
        if (positioningManager.hasDependency(engine)) {
            if (engine is LocationProvider) {
                engine.onMessage("StepCalibrationResult", GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(calibrationResult))
            }
        }
        taskExecutor.launchIo {
            notifyCalibrationResult(this@CalibrationManager, calibrationResult)
        }
    }

    override fun onCalibrationSuccess() {
        taskExecutor.launchIo {
            notifyCalibrationSuccess(this@CalibrationManager)
        }
    }

    /**
     * Only a STOPPED state from a module whose name equals PositioningManager2's simple name
     * produces onCalibrationStopped; other modules and states are ignored.
     */
    override fun submit(module: String, info: ServiceType, newState: ServiceState) {
        if (module == PositioningManager2::class.simpleName && newState == ServiceState.STOPPED) {
            taskExecutor.launchIo {
                notifyCalibrationStopped(this@CalibrationManager)
            }
        }
    }

    companion object {
        /**
         * Enum values are converted by name through valueOf, so a FeedbackEvent type or code with
         * no public constant of the same name throws IllegalArgumentException inside the IO task.
         */
        private fun notifyUserFeedback(manager: CalibrationManager, feedback: FeedbackEvent) {
            manager.feedbackListeners.forEach {
                it.onUserFeedback(
                    UserFeedbackInfo(
                        UserFeedbackType.valueOf(feedback.type.name),
                        UserFeedbackCode.valueOf(feedback.code.name),
                        feedback.message
                    )
                )
            }
        }

        private fun notifyCalibrationSuccess(manager: CalibrationManager) {
            manager.feedbackListeners.forEach {
                it.onCalibrationSuccess()
            }
        }

        private fun notifyCalibrationResult(manager: CalibrationManager, result: CalibrationResult) {
            manager.feedbackListeners.forEach {
                it.onCalibrationResult(result)
            }
        }

        private fun notifyCalibrationStopped(manager: CalibrationManager) {
            manager.feedbackListeners.forEach {
                it.onCalibrationStopped()
            }
        }

        /**
         * Each event is mapped by name as in notifyUserFeedback, and an empty list reaches
         * function as an empty list.
         */
        private fun mapFeedbackList(function: (List<UserFeedbackInfo>) -> Unit, manager: CalibrationManager, list: List<FeedbackEvent>) {
            function(list.map { UserFeedbackInfo(
                UserFeedbackType.valueOf(it.type.name),
                UserFeedbackCode.valueOf(it.code.name),
                it.message
            ) })
        }
    }

}
