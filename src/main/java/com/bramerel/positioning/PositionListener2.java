package com.bramerel.positioning;

/**
 * Callback interface for receiving position updates from the positioning system.
 */
public interface PositionListener2 extends Listener {

	/**
	 * Called when the positioning status changes.
	 *
	 * @param event The positioning result
	 * @param mode  The current positioning mode
	 */
	void onStatusChanged(WifiPositioningResult event, LocateMode mode);

	/**
	 * Both defaults do nothing, so an implementer must provide only onStatusChanged.
	 */
	default void onMotionChanged(ErrorKind type, LocateMode mode) {
		// no-op
	}

	default void onPositionChanged(LocateMode mode, WifiReading rawReading) {
		// no-op
	}

}
