/*
 * Immutable holder of one pressure standard-deviation threshold with value equality. Its hash is
 * the double's own hash, which stays consistent with the Double.compare equality for NaN and
 * signed zeros.
 */
package com.bramerel.positioning;

public final class StepwisePressureCalibrationResult {
	public final double meanPressureStdThreshold;

	public StepwisePressureCalibrationResult(double meanPressureStdThreshold) {
		this.meanPressureStdThreshold = meanPressureStdThreshold;
	}

	@Override
	public final boolean equals(Object o) {
		if (this != o) {
			if (!(o instanceof StepwisePressureCalibrationResult)) {
				return false;
			} else {
				StepwisePressureCalibrationResult other = (StepwisePressureCalibrationResult)o;
				return Double.compare(this.meanPressureStdThreshold, other.meanPressureStdThreshold) == 0;
			}
		} else {
			return true;
		}
	}

	@Override
	public final int hashCode() {
		return Double.hashCode(this.meanPressureStdThreshold);
	}

	@Override
	public final String toString() {
		return "StepwisePressureCalibrationResult(meanPressureStdThreshold=" + this.meanPressureStdThreshold + ')';
	}
}
