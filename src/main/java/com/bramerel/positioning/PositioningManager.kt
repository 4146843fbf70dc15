package com.bramerel.positioning

import android.content.Context
import android.os.Build
import kotlinx.coroutines.runBlocking
import java.util.concurrent.atomic.AtomicLong

class PositioningManager(val context: Context) {
    val sequence = AtomicLong(0)

    val sensorBuffer = FingerprintingParams()
    val headingFilter = StepDetectionCalibratorParams()

    val stepDetector = VerticalFloorChangeDetectorParams()
    val pathTracker = VerticalMotionParams()

    val mapMatcher = WifiSensorParams()
    val indoorFilter = ValidParticleStatesParams(listOf(ParticleState.INDOOR))
    val transitionFilter = IndoorParticlesManagerParams(listOf(ParticleState.INDOOR, ParticleState.VTRANS))
    val routeBuilder = ParticlesManagerParams()

    /**
     * Chosen once per instance: spaces are removed from the device model, and any name containing
     * "pixel" in any case gets the first set. Every other model gets the second.
     */
    val calibration = run {
        val factors = listOf(
            MotionDetectionParams(
                stepsMin = 0.1,
                stepThreshold = 0.02,
                stepsMax = 0.2,
                balancedRatioThreshold = 4.5,
                periodRatioThreshold = 1.5,
                steps = 1
            ),
            MotionDetectionParams(
                stepsMin = 0.05,
                stepThreshold = 0.018,
                stepsMax = 0.06,
                balancedRatioThreshold = 5.0,
                periodRatioThreshold = 6.0,
                steps = 2
            )
        )

        // Pixel devices use the first parameter set
        val model = Build.MODEL.replace(" ", "")
        val isPixel = model.contains("pixel", ignoreCase = true)
        factors[if (isPixel) 0 else 1]
    }

    val trackLogger = MoveDetectorParams()
    val offsetCorrector = StepwisePressureParams()

    val motionSmoother = PedestrianStepClassifierParams()
    val zoneResolver = WheelchairStepParams()

    val barometerReader = TilesParams()
    val floorEstimator = ConnectorSelectionParams()

    val wifiScanner = HorizontalFixMonitorParams()

    val scaleEstimator = FloorChangeDetectorParams()
    val confidenceTracker = OutdoorPositioningEngineParams()

    /**
     * Only lengths from 0.3 to 1.2 inclusive are saved. Anything else returns false and writes
     * nothing. runBlocking holds the calling thread until the preference write finishes.
     */
    fun updateStepLength(stepLengthMeter: Double): Boolean {
        return if (0.3 <= stepLengthMeter && stepLengthMeter <= 1.2) {
            runBlocking { SaveDoublePreference(context, KEY_STEP_LENGTH).invoke(stepLengthMeter) }
            true
        } else {
            false
        }
    }
}
