/*
 * Keeps one sampling engine per SensorType and routes lifecycle, rate and Wi-Fi requests to those
 * engines. Engines can only be created and registered through enableSensor while the hub is
 * STOPPED, and only after a hardware check for that type passes. Starting, stopping and changing
 * rates only act while the hub is RUNNING, so callers must enable sensors before start and adjust
 * them after. Each registered engine gets the hub as an event listener and becomes a dependency of
 * the hub. Wi-Fi scan and quota requests are passed to the engine stored under SensorType.Wifi,
 * which is cast to WifiScanner.
 */
package com.bramerel.positioning

import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class SensorHub(
    private val context: Context,
    private val servicesContainer: ServiceRegistry,
    private val scheduler: ThrottledEventCounter,
    private val paramsSource: PositioningManager
) : LifecycleComponent(SensorHub::class.java.simpleName, servicesContainer, scheduler), StepSource,
    PositionListener, MotionSensorListener, StepDetectionListener, DataListener, StatusListener {

    /**
     * Concurrent map, so the key iteration in stopAllSensors does not throw
     * ConcurrentModificationException if an engine is added at the same time.
     */
    private val sensorsByType = ConcurrentHashMap<SensorType, SamplingSensorEngine>()
    /**
     * Sensor names are read once at construction; enableSensor checks each type's required names
     * against this list.
     */
    private val availableSensors = SensorUtils.listSensorNames(context)

    /**
     * The hub is subscribed to the engine's events and the engine is added as a dependency before
     * it is stored, so an engine found in the map already reports to the hub. A second engine of
     * the same type would replace the map entry, but enableSensor skips types that already have
     * one.
     */
    fun addProvider(sensor: SamplingSensorEngine) {
        sensor.addEventListener(this)
        addDependency(sensor, true)
        sensorsByType[sensor.sensorType] = sensor
    }

    /**
     * Applies custom sampling rates to the registered {@link SamplingSensorEngine}s.
     */
    fun startWithRates(rates: Map<SensorType, Long>): Boolean {
        // When the hub is not RUNNING, no engine is touched and false is returned.
        if (ServiceState.RUNNING != stateMachine.state) {
            return false
        }
        return updateRates(rates)
    }

    override fun stopAllSensors(): Boolean {
        if (ServiceState.RUNNING != stateMachine.state) {
            return false
        }

        // The call is written as stopSensor(type) && success so every engine is still stopped
        // after an earlier failure; with the operands swapped, short-circuiting would skip the
        // remaining engines. stopSensor returns false for an engine that is already idle, so with
        // one idle and one sampling engine the sampling one is stopped but the method returns
        // false and no listener is notified.
        var success = true
        for (type in sensorsByType.keys) {
            success = stopSensor(type) && success
        }
        if (success) {
            for (listener in eventListeners) {
                (listener as SensorListener).onStart()
            }
            return true
        }
        return false
    }

    /**
     * Wraps the single sensor and delay in a one-entry map and goes through the same RUNNING check
     * as startWithRates.
     */
    override fun startWithDelay(sensor: SensorType, samplingDelay: Long): Boolean {
        return startWithRates(Collections.singletonMap(sensor, samplingDelay))
    }

    override fun stopSensor(sensor: SensorType): Boolean {
        if (ServiceState.RUNNING != stateMachine.state) {
            return false
        }
        // Returns false when no engine is registered for the type or when it is not running.
        val sam = sensorsByType[sensor]
        if (sam != null && sam.isRunning()) {
            // Leaves the sensor idle; sampling begins once a rate is applied through updateRates.
            sam.stopSampling()
            return true
        } else {
            return false
        }
    }

    /**
     * The hub state is not checked here; startWithRates performs that check. With no registered
     * engines this returns false. Otherwise it stops at the first entry whose engine is missing,
     * not running or not a SensorComponent. Entries applied before that entry keep their new
     * delay, so the map's iteration order decides which ones were applied. An empty rates map with
     * registered engines returns true and still notifies the listeners.
     */
    fun updateRates(rates: Map<SensorType, Long>): Boolean {
        if (sensorsByType.isEmpty()) {
            return false
        }
        for ((key, value) in rates) {
            val s = sensorsByType[key]
            if (s != null) {
                if (s.isRunning()) {
                    if (s is SensorComponent) {
                        // The value is the sampling delay. StepCounterSensor ignores -1 and only
                        // registers when its sampling is stopped.
                        s.onUpdate(value)
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            } else {
                return false
            }
        }
        for (listener in eventListeners) {
            (listener as SensorListener).onPause()
        }
        return true
    }

    /**
     * Returns true once a scan has been scheduled, not once it has finished. The cast throws
     * ClassCastException if the Wifi entry holds an engine that is not a WifiScanner.
     */
    override fun isAvailable(): Boolean {
        if (ServiceState.RUNNING != stateMachine.state) {
            return false
        }
        val sensor = sensorsByType[SensorType.Wifi]
        if (sensor == null) {
            context.getString(R.string.no_sensor)
            return false
        }
        (sensor as WifiScanner).scheduleScan()
        return true
    }


    /**
     * The hub state is not checked. The call throws IllegalStateException when no Wi-Fi engine is
     * registered. It checks the quota at the current wall-clock time and pushes both parts to the
     * scanner's listeners before returning the pair. The non-null assertions throw if either part
     * is null.
     */
    override fun latestReading(): Pair<Int, Long> {
        val tp = sensorsByType[SensorType.Wifi] ?: throw IllegalStateException(
            context.getString(
                R.string.no_sensor
            ) + " Wifi"
        )
        val scanner = tp as WifiScanner
        val quotaUsage = scanner.quotaSampler.checkQuota(
            System.currentTimeMillis())
        scanner.notifyQuotaChanged(quotaUsage.first!!, quotaUsage.second!!)
        return quotaUsage
    }

    override fun releaseTaskProcessor() {
        super.releaseTaskProcessor()
        // Stops every registered sensor after release. This does nothing unless the state is
        // still RUNNING.
        stopAllSensors()
    }

    /**
     * Does nothing unless the hub is STOPPED, and skips types already registered, so each type has
     * at most one engine.
     */
    fun enableSensor(tp: SensorType) {
        if (ServiceState.STOPPED != stateMachine.state) {
            return
        }
        if (sensorsByType.containsKey(tp)) {
            return
        }

        // Branches compare ordinals one after another. A type that matches no branch registers
        // nothing.
        when (tp.ordinal) {
            SensorType.Accelerometer.ordinal -> {
                // For most types every sensor name needed for that type must be present; otherwise
                // an error is logged and nothing is registered.
                if (!availableSensors.containsAll(
                        SensorUtils.sensorTypesFor(
                            SensorType.Accelerometer
                        )
                    )
                ) {
                    AppLogger.logError(
                        context.getString(R.string.no_sensor) + " Accelerometer",
                        name
                    )
                    return
                }
                addProvider(SensorTracker(servicesContainer, scheduler, context))
            }
            SensorType.MagneticField.ordinal -> {
                if (!availableSensors.containsAll(
                        SensorUtils.sensorTypesFor(
                            SensorType.MagneticField
                        )
                    )
                ) {
                    AppLogger.logError(
                        (context.getString(R.string.no_sensor) + " MagneticField"),
                        name
                    )
                    return
                }
                addProvider(MagneticFieldSensor(servicesContainer, scheduler, context))
            }
            SensorType.StepCounter.ordinal -> {
                if (!availableSensors.containsAll(
                        SensorUtils.sensorTypesFor(
                            SensorType.StepCounter
                        )
                    )
                ) {
                    AppLogger.logError(
                        (context.getString(R.string.no_sensor) + " StepCounter"),
                        name
                    )
                    return
                }
                addProvider(StepCounterSensor(context, servicesContainer, scheduler, paramsSource))
            }
            SensorType.Gnss.ordinal -> {
                // GNSS uses a hardware support check instead of the sensor-name list.
                if (HardwareUtils.isGnssSupported(context)) {
                    addProvider(GnssSensor(servicesContainer, scheduler, context))
                } else {
                    AppLogger.logError(
                        (context.getString(R.string.no_sensor) + " Gnss"),
                        name
                    )
                    return
                }
            }
            SensorType.GPS.ordinal -> {
                // The string "location" is the value of Context.LOCATION_SERVICE.
                val manager = context.getSystemService("location") as LocationManager
                val providers = manager.allProviders
                // The sampler is registered whenever a GPS provider exists, even if it is
                // disabled; the disabled case only logs a warning and a hint.
                if (providers.isNotEmpty() && providers.contains(LocationManager.GPS_PROVIDER)) {
                    addProvider(FusedLocationSampler(servicesContainer, scheduler, context))
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        AppLogger.logWarning(
                            context.getString(R.string.GPS_is_not_enable),
                            name
                        )
                        AppLogger.logInfo(
                            context.getString(R.string.please_open_gps),
                            name
                        )
                    }
                } else {
                    AppLogger.logError(context.getString(R.string.device_without_gps), name)
                    return
                }
            }
            SensorType.Pressure.ordinal -> {
                if(availableSensors.containsAll(SensorUtils.sensorTypesFor(SensorType.Pressure))) {
                    addProvider(BarometerEngine(servicesContainer, scheduler, context))
                } else {
                    AppLogger.logError(context.getString(R.string.no_sensor) + " Pressure", name)
                    return
                }
            }
            SensorType.LinearAcceleration.ordinal -> {
                if(availableSensors.containsAll(SensorUtils.sensorTypesFor(SensorType.LinearAcceleration))) {
                    addProvider(LinearAccelerationTracker(servicesContainer, scheduler, context))
                } else {
                    AppLogger.logError(context.getString(R.string.no_sensor) + " LinearAcceleration", name)
                    return
                }
            }
            SensorType.GameRotationVector.ordinal -> {
                if(availableSensors.containsAll(SensorUtils.sensorTypesFor(SensorType.GameRotationVector))) {
                    addProvider(RotationVectorTracker(servicesContainer, scheduler, context))
                } else {
                    AppLogger.logError(context.getString(R.string.no_sensor) + " GameRotationVector", name)
                    return
                }
            }
            SensorType.Direction.ordinal -> {
                if(availableSensors.containsAll(SensorUtils.sensorTypesFor(SensorType.Direction))) {
                    addProvider(OrientationProvider(servicesContainer, scheduler, context))
                } else {
                    AppLogger.logError(context.getString(R.string.no_sensor) + " Direction", name)
                    return
                }
            }
            SensorType.Gravity.ordinal -> {
                if(availableSensors.containsAll(SensorUtils.sensorTypesFor(SensorType.Gravity))) {
                    addProvider(GravityEngine(servicesContainer, scheduler, context))
                } else {
                    AppLogger.logError(context.getString(R.string.no_sensor) + " Gravity", name)
                    return
                }
            }
            SensorType.Wifi.ordinal -> {
                // A null WifiManager means no Wi-Fi hardware service, so no scanner is registered.
                val wifiManager =
                    context.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                if (wifiManager == null) {
                    AppLogger.logError(
                        context.getString(R.string.device_without_wifi),
                        name
                    )
                    return
                }
                // The scanner is registered before the enable check, so it exists even if Wi-Fi
                // stays off. Because of short-circuiting, setWifiEnabled(true) is only called when
                // Wi-Fi is off and always-available scanning is also off.
                addProvider(WifiScanner(context, servicesContainer, scheduler, paramsSource))
                // Report only when Wi-Fi is off, background scanning is unavailable and it cannot be switched on.
                if (!wifiManager.isWifiEnabled &&
                    !wifiManager.isScanAlwaysAvailable &&
                    !wifiManager.setWifiEnabled(true)
                ) {
                    AppLogger.logError(
                        context.getString(R.string.wifi_is_not_enable),
                        name
                    )
                    AppLogger.logInfo(
                        context.getString(R.string.please_open_wifi),
                        name
                    )
                }
            }
        }
    }
}
