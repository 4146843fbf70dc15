/*
 * Receives the success, stop and feedback events that BramerelCalibrationClient forwards while it
 * holds the listener weakly.
 */
package com.bramerel.positioning.api.calibration

import com.bramerel.positioning.api.UserFeedbackInfo

interface BramerelCalibrationListener {
    fun onCalibrationSuccess()

    fun onCalibrationStopped()

    fun onFeedback(userFeedbackInfo: UserFeedbackInfo)
}
