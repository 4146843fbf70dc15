/*
 * Runs accelerometer sampling for step detection by registering and unregistering an
 * AccelerometerListener that receives this object. The listener works on the shared atomic
 * counters and sample fields. initTaskProcessor must run first because params and sampleWindow are
 * lateinit and both stopSampling and doStart read params. Sampling switches between
 * SAMPLING_STOPPED and SAMPLING_STARTED, so repeated start or stop requests do nothing.
 */
package com.bramerel.positioning

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.google.common.util.concurrent.AtomicDouble
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking

class StepCounterSensor(
    context: Context,
    registry: ServiceRegistry,
    scheduler: TaskScheduler,
    private val paramsSource: PositioningManager
) : StepCounterSensor2(registry, scheduler, context) {

    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    @Volatile
    lateinit var params: StepDetectionParams
    /**
     * getDefaultSensor returns null when the device has no accelerometer.
     */
    private val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    @Volatile
    lateinit var sampleWindow: SmoothingFilter
    val sampleCount = AtomicInteger(0)
    /**
     * These starting values (-1 for no previous sample, infinite min and max) are the same ones
     * stopSampling restores.
     */
    val lastSample = AtomicDouble(-1.0)
    val lastTimestamp = AtomicLong(0L)
    val minValue = AtomicDouble(Double.POSITIVE_INFINITY)
    val maxValue = AtomicDouble(Double.NEGATIVE_INFINITY)
    private val listener = AccelerometerListener(this)

    override fun stopSampling() {
        // Only a started session is reset. All shared state and a new filter sized by
        // params.emwLimit are set before unregistering, so the next session starts fresh.
        if (isRunning() && samplingState == SamplingState.SAMPLING_STARTED) {
            samplingState = SamplingState.SAMPLING_STOPPED
            sampleWindow = SmoothingFilter(params.emwLimit)
            lastSample.set(-1.0)
            lastTimestamp.set(0L)
            minValue.set(Double.POSITIVE_INFINITY)
            maxValue.set(Double.NEGATIVE_INFINITY)
            sampleCount.set(0)
            sensorManager.unregisterListener(listener, accelerometer)
        }
    }

    override fun onUpdate(samplingDelay: Long) {
        // A delay of -1 is ignored, and a listener is only registered when sampling is stopped, so
        // it is never registered twice.
        if (isRunning() && samplingDelay != -1L && samplingState == SamplingState.SAMPLING_STOPPED) {
            samplingState =
                SamplingState.SAMPLING_STARTED
            sensorManager.registerListener(listener, accelerometer, samplingDelay.toInt())
        }
    }

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        // runBlocking blocks the calling thread until the detector config is loaded. params must
        // be assigned first because the filter size comes from it.
        params = runBlocking { LoadDetectorConfigLambda(paramsSource)() }
        sampleWindow = SmoothingFilter(params.emwLimit)
    }

    override fun doStart() {
        params.reset()
    }
}
