/*
 * Copies one calibration result into DataStore preferences the caller supplies, storing every
 * value as a string under keys from PreferenceKeys. write only sets keys and never removes any, so
 * values it skips keep whatever was stored before.
 */
package com.bramerel.positioning

import androidx.datastore.preferences.core.MutablePreferences
import com.bramerel.positioning.PreferenceKeys.*

class PreferencesWriter(private val calibrationResult: CalibrationResult) {
    fun write(preferencesMutablePreferences: MutablePreferences) {
        preferencesMutablePreferences[cnKey] = calibrationResult.calibratorName
        // A height of 0.0 is stored as an empty string rather than "0.0".
        preferencesMutablePreferences[chKey] =
            if (calibrationResult.calibratorHeight == 0.0) "" else calibrationResult.calibratorHeight.toString()
        preferencesMutablePreferences[albKey] =
            calibrationResult.stepDetectionResult.ampLowerBound.toString()
        preferencesMutablePreferences[aubKey] =
            calibrationResult.stepDetectionResult.ampUpperBound.toString()
        preferencesMutablePreferences[dlbKey] =
            calibrationResult.stepDetectionResult.durationLowerBound.toString()
        preferencesMutablePreferences[dubKey] =
            calibrationResult.stepDetectionResult.durationUpperBound.toString()

        // An emwLength of 0 is not written, so an earlier value under elKey survives.
        if (calibrationResult.stepDetectionResult.emwLength != 0) {
            preferencesMutablePreferences[elKey] =
                calibrationResult.stepDetectionResult.emwLength.toString()
        }
        preferencesMutablePreferences[slsKey] =
            calibrationResult.stepLengthEstimationResult.stepLengthStd.toString()
        preferencesMutablePreferences[slKey] =
            calibrationResult.stepLengthEstimationResult.stepLengthMean.toString()

        // The pressure threshold is written only when a stepwise pressure result exists; otherwise
        // the old pstKey value stays.
        calibrationResult.stepwisePressureCalibrationResult?.let { stepwisePressureCalibrationResult ->
            preferencesMutablePreferences[pstKey] =
                stepwisePressureCalibrationResult.meanPressureStdThreshold.toString()

        }
    }
}
