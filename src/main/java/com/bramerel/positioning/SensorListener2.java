package com.bramerel.positioning;

/**
 * Base callback interface for sensor events.
 *
 * All methods have no-op defaults, so listeners override only what they need.
 */
public interface SensorListener2 extends Listener {

	default void onEvent(LocationFix locationFix) {

	}

	/**
	 * Unlike onEvent, this receives a BluePoint together with a status flag.
	 */
	default void onStateChange(BluePoint locationFix, boolean status) {

	}

	default void onStarted() {

	}

	default void onStopped() {

	}

}
