/*
 * Callbacks through which a calibration flow reports results, stopping, success and user feedback.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.api.UserFeedbackInfo;

public interface CalibrationListener2 {

    void onCalibrationResult(CalibrationResult result);

    void onCalibrationStopped();

    void onCalibrationSuccess();

    void onUserFeedback(UserFeedbackInfo userFeedbackInfo);
}
