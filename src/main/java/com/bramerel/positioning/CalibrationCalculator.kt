/*
 * Turns a recording of accelerometer readings into step-detection thresholds. computeCalibration
 * reduces each reading to its deviation from 9.81 and sizes a smoothing window from the dominant
 * period of that series. calibrate then smooths the series, cuts it into steps at upward zero
 * crossings and derives amplitude and duration bounds from the strongest steps.
 */
package com.bramerel.positioning

import android.content.Context
import java.util.ArrayList

class CalibrationCalculator(
    private val context: Context,
    private val store: PositioningManager,
) {

    fun computeCalibration(list: List<AccelerometerReading>): StepDetectionResult {
        val params = store.headingFilter
        val norms = ArrayList<LinearNorm>()
        for (reading in list) {
            val timestamp = reading.scannedTimestamp
            val values = reading.values
            val x = values[0]
            val y = values[1]
            val z = values[2]
            // Deviation of the acceleration magnitude from gravity
            val norm = 9.81 - Math.sqrt((z * z + (y * y + x * x)).toDouble())
            norms.add(LinearNorm(norm, timestamp))
        }
        // The dominant period of the deviation series becomes the SmoothingFilter window width.
        val windowSize = PeriodEstimator.dominantPeriod(norms.map(LinearNorm::norm).toDoubleArray(), 2)
        return calibrate(norms, SmoothingFilter(windowSize), params)
    }
    fun calibrate(
        list: ArrayList<LinearNorm>,
        filter: SmoothingFilter,
        params: StepDetectionCalibratorParams
    ): StepDetectionResult {
        val smoothed = ArrayList<LinearNorm>()
        for (sample in list) {
            smoothed.add(LinearNorm(filter.smooth(sample.norm), sample.timestamp))
        }
        val steps = ArrayList<StepAmpDuration>()
        // The list must not be empty: indexing element 0 fails before the five-step check can
        // report a calibration failure.
        var peak = smoothed[0]
        var valley = smoothed[0]
        val size = smoothed.size
        var lastCrossing: LinearNorm? = null
        for (index in 1 until size) {
            val previousNorm = smoothed[index - 1].norm
            val current = smoothed[index]
            val currentNorm = current.norm
            if (currentNorm > peak.norm) {
                peak = current
            }
            if (currentNorm < valley.norm) {
                valley = current
            }
            // Upward zero crossing closes one step
            if (previousNorm * currentNorm <= 0.0 && currentNorm > previousNorm) {
                // The first crossing only marks where the first step starts, so n crossings yield
                // n-1 steps.
                if (lastCrossing != null) {
                    steps.add(
                        StepAmpDuration(
                            peak.norm - valley.norm,
                            current.timestamp - lastCrossing.timestamp,
                            current.timestamp
                        )
                    )
                }
                // Peak and valley restart at the crossing sample, so each step's amplitude covers
                // only the samples since the previous crossing.
                valley = smoothed[index]
                peak = valley
                lastCrossing = current
            }
        }
        if (steps.size < 5) {
            throw IllegalArgumentException(context.getString(R.string.calibration_failed))
        }
        // At most 20 steps are kept, so topSteps holds between 5 and 20 entries.
        val topSteps = steps.sortedByDescending(StepAmpDuration::amp).take(20)
        // The kept steps are sorted by end time, and the two earliest and two latest are dropped;
        // with 5 steps only one remains.
        val middleSteps = topSteps.sortedBy(StepAmpDuration::endTimestamp).subList(2, topSteps.size - 2)
        val meanAmp = middleSteps.map(StepAmpDuration::amp).average()
        val meanDuration = middleSteps.map(StepAmpDuration::duration).average()
        // For example, a mean duration of 600 gives 300..900, and the lower bound is then raised
        // to 350.
        var minDuration = (1.0 - 0.5) * meanDuration
        var maxDuration = (0.5 + 1.0) * meanDuration
        if (minDuration < 350.0) {
            minDuration = 350.0
        }
        if (maxDuration > 1200.0) {
            maxDuration = 1200.0
        }
        // Amplitude bounds are 0.4× and 1.6× the mean, so a mean of 2.0 gives 0.8 and 3.2.
        return StepDetectionResult(
            (1.0 - 0.6) * meanAmp,
            (1.0 + 0.6) * meanAmp,
            minDuration,
            maxDuration,
            filter.windowSize
        )
    }
}
