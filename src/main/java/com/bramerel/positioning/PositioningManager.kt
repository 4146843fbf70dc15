/*
 * Holds one parameter object for each positioning subsystem, all created once with the manager,
 * and stores a checked step length. Most are default-constructed. The two particle parameter
 * objects get explicit result-state lists, and the motion-detection set is picked from the device
 * model when the instance is built.
 */
package com.bramerel.positioning

import android.content.Context
import android.os.Build
import kotlinx.coroutines.runBlocking
import java.util.concurrent.atomic.AtomicLong

class PositioningManager(val context: Context) {
    val sequence = AtomicLong(0)

    val estimator = FingerprintingParams()
    val headingFilter = StepDetectionCalibratorParams()

    val verticalFloorChangeDetectorParams = VerticalFloorChangeDetectorParams()
    val verticalMotionParams = VerticalMotionParams()

    val scanSettings = WifiSensorParams()
    val validParticleStatesParams = ValidParticleStatesParams(listOf(ResultState.INDOOR))
    val particlesParams = IndoorParticlesManagerParams(listOf(ResultState.INDOOR, ResultState.VTRANS))
    val particlesManagerParams = ParticlesManagerParams()

    /**
     * Evaluated once per instance. The model name, with spaces removed, is matched
     * case-insensitively: a match selects the first set and anything else selects the second.
     */
    val wheelchairParams = run {
        val factors = listOf(
            MotionDetectionParams(
                0.1,
                0.02,
                0.2,
                4.5,
                1.5,
                1
            ),
            MotionDetectionParams(
                0.05,
                0.018,
                0.06,
                5.0,
                6.0,
                2
            )
        )

        // Pixel devices use the first parameter set
        val model = Build.MODEL.replace(" ", "")
        val isPixel = model.contains("pixel", ignoreCase = true)
        factors[if (isPixel) 0 else 1]
    }

    val trackLogger = MoveDetectorParams()
    val pressureParams = StepwisePressureParams()

    val motionSmoother = PedestrianStepClassifierParams()
    val zoneResolver = WheelchairStepParams()

    val barometerReader = TilesParams()
    val floorEstimator = ConnectorSelectionParams()

    @JvmField val wifiScanner = HorizontalFixMonitorParams()

    val floorChangeParams = FloorChangeDetectorParams()
    val confidenceTracker = OutdoorPositioningEngineParams()

    /**
     * Only 0.3 to 1.2 inclusive is accepted. For example, 0.3 is saved and returns true, while
     * 1.25 saves nothing and returns false. runBlocking holds the calling thread until the save
     * finishes.
     */
    fun updateStepLength(stepLengthMeter: Double): Boolean {
        return if (0.3 <= stepLengthMeter && stepLengthMeter <= 1.2) {
            runBlocking { saveDoublePreference(stepLengthMeter) }
            true
        } else {
            false
        }
    }
}
