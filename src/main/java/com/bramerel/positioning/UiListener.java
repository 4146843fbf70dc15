/*
 * Six abstract callbacks, one for each kind of update. None has a default body, unlike
 * MapEventListener's, so every implementer must define all six. Location, state, mode and feedback
 * arrive as types from the positioning api package.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.api.UserFeedbackInfo;
import com.bramerel.positioning.api.positioning.BramerelLocation;
import com.bramerel.positioning.api.positioning.PositioningMode;
import com.bramerel.positioning.api.positioning.PositioningState;

/**
 * Receives location, bearing, positioning state, mode, user feedback and wheelchair speed updates.
 */
public interface UiListener {

    void onLocationChange(BramerelLocation location);

    void onBearingChange(float bearing);

    void onStateChange(PositioningState state);

    void onPositioningModeChange(PositioningMode mode);

    void onUserFeedback(UserFeedbackInfo userFeedbackInfo);

    void onWheelchairSpeedChange(float wheelchairSpeed);
}
