/*
 * Callbacks through which the position manager reports running state, feedback errors and new
 * locations.
 */
package com.ralritia.library.maps.position;

import com.bramerel.positioning.api.positioning.BramerelLocation;

public interface IStateListener {
    void onRunning();

    void onError(int errorNo, String errorStr);

    void onLocationChange(BramerelLocation locationInfo);
}
