/*
 * Calibration callbacks for a result object and a success signal. Both do nothing unless
 * overridden.
 */
package com.bramerel.positioning;

/* ================================================= */
public interface CalibrationListener extends StateListener {
    default void onCalibrationResult(CalibrationResult result) {}

    default void onCalibrationSuccess() {}
}
