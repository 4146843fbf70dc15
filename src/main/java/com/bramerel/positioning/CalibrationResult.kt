/*
 * Holds one calibrator's name and height with its step detection, step length and optional
 * pressure calibration results.
 */
package com.bramerel.positioning

data class CalibrationResult(
    val calibratorName: String,
    val calibratorHeight: Double,
    val stepDetectionResult: StepDetectionResult,
    val stepLengthEstimationResult: StepLengthEstimationResult,
    val stepwisePressureCalibrationResult: StepwisePressureCalibrationResult?,
)
