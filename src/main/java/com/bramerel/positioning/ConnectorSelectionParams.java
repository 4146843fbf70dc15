/*
 * Holds fixed tuning constants for choosing connector points, with value-style equals, hashCode
 * and toString over them. Every field is static, so any two instances compare equal, share one
 * hash code and print the same text.
 */
package com.bramerel.positioning;

/**
 * Parameters for connector point selection.
 */
public final class ConnectorSelectionParams {

	/**
	 * Package-private, like the same-bearing threshold and the step length below, so other classes
	 * in the package can read it; the bearing buffer and the two floor-change accuracies are
	 * private and read only in this class.
	 */
	static final double connectorDistanceThreshold = 17.31;

	private static final float connectorBearingFilterBuffer = 45f;

	static final float connectorSameBearingThreshold = 30f;

	static final float singleStepSearchLength = 1f;

	private static final float staticFloorChangeByConnectorAccuracy = 2f;

	private static final float dynamicFloorChangeByConnectorAccuracy = 2f;

	public ConnectorSelectionParams() {
	}

	/**
	 * Has an empty body; calling it only causes the class to be initialized.
	 */
	public static void warmUp() {
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ConnectorSelectionParams)) {
			return false;
		}
		ConnectorSelectionParams that = (ConnectorSelectionParams) o;
		return Double.compare(connectorDistanceThreshold, that.connectorDistanceThreshold) == 0
				&& Float.compare(connectorBearingFilterBuffer, that.connectorBearingFilterBuffer)
				== 0
				&& Float.compare(connectorSameBearingThreshold, that.connectorSameBearingThreshold)
				== 0
				&& Float.compare(singleStepSearchLength, that.singleStepSearchLength) == 0
				&& Float.compare(staticFloorChangeByConnectorAccuracy,
				that.staticFloorChangeByConnectorAccuracy) == 0
				&& Float.compare(dynamicFloorChangeByConnectorAccuracy,
				that.dynamicFloorChangeByConnectorAccuracy) == 0;
	}

	@Override
	public final int hashCode() {
		// Folds the fields in the same order that equals compares them, multiplying the running
		// value by 31 before adding each float hash.
		int result = Double.hashCode(connectorDistanceThreshold);
		result = 31 * result + Float.hashCode(connectorBearingFilterBuffer);
		result = 31 * result + Float.hashCode(connectorSameBearingThreshold);
		result = 31 * result + Float.hashCode(singleStepSearchLength);
		result = 31 * result + Float.hashCode(staticFloorChangeByConnectorAccuracy);
		result = 31 * result + Float.hashCode(dynamicFloorChangeByConnectorAccuracy);
		return result;
	}

	@Override
	public final String toString() {
		return "ConnectorSelectionLocatorParams(" +
				"connectorDistanceThreshold=" + connectorDistanceThreshold + ", " +
				"connectorBearingFilterBuffer=" + connectorBearingFilterBuffer + ", " +
				"connectorSameBearingThreshold=" + connectorSameBearingThreshold + ", " +
				"singleStepSearchLength=" + singleStepSearchLength + ", " +
				"staticFloorChangeByConnectorAccuracy=" + staticFloorChangeByConnectorAccuracy + ", " +
				"dynamicFloorChangeByConnectorAccuracy=" + dynamicFloorChangeByConnectorAccuracy + ")";
	}
}
