/*
 * Callback with one call for each positioning result and one for readiness.
 */
package com.bramerel.positioning;

public interface ResultCallback {

	void onResult(PositioningResult result);

	void onReady();
}
