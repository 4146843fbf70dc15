package com.bramerel.positioning.api.positioning

import com.bramerel.positioning.api.UserFeedbackInfo

/**
 * Implement this `interface` if you want to  know the positioning state
 *
 *
 * Use [BramerelPositioningClient.addPositioningListener]
 * to register this listener to [BramerelPositioningClient].
 *
 *
 */
interface BramerelPositioningListener {
    /**
     * Calls once the location has changed.
     *
     * @param location the location on the floor
     */
    fun onLocationChange(location: BramerelLocation)


    /**
     * Calls once the position state has changed.
     *
     * @param state see [PositioningState]
     */
    fun onStateChange(state: PositioningState)


    /**
     * Calls positioning mode has changed.
     *
     */
    fun onPositioningModeChange(mode: PositioningMode)


    /**
     * Calls once the bearing has changed.
     *
     * @param bearing the bearing
     */
    fun onBearingChange(bearing: Float)


    /**
     * Receives feedback information from the positioning engine.
     *
     */
    fun onFeedback(userFeedbackInfo: UserFeedbackInfo)


    /**
     * Calls once the wheelchair speed has changed.
     *
     */
    fun onWheelchairSpeedChange(speed: Float)
}
