/*
 * Wraps a Bramerel positioning client and forwards its bearing, location and feedback events to
 * the three callbacks given at construction. startPositioning gets the client, applies the user
 * and positioning modes from the SDK config, registers the listener and starts the client.
 * stopPositioning stops a running client, unregisters the listener and drops the client. An atomic
 * flag turns a repeated start or stop into a no-op, so the two calls are meant to alternate.
 * Feedback types become levels 0 to 3, and level 3 also clears the location by passing null.
 */
package com.bramerel.dropin.core.location

import android.content.Context
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.utils.logE
import com.bramerel.dropin.core.utils.logI
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.physical.api.UserFeedbackInfo
import com.bramerel.physical.api.UserFeedbackType
import com.bramerel.physical.api.positioning.BramerelLocation
import com.bramerel.physical.api.positioning.BramerelPositioningClient
import com.bramerel.physical.api.positioning.BramerelPositioningListener
import com.bramerel.physical.api.positioning.PositioningMode
import com.bramerel.physical.api.positioning.PositioningState
import com.bramerel.physical.api.positioning.UserMode
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "PositioningHandler"

class PositioningHandler(
    private val appId: String,
    private val secret: String,
    onBearingChange: (bearing: Float?) -> Unit,
    onLocationChange: (location: BramerelLocation?) -> Unit,
    onPositioningFeedbackLevel: (level: Int) -> Unit,
) {

    private var positioningClient: BramerelPositioningClient? = null
    /**
     * Set only after the client has started, and cleared only when a client existed at stop time.
     */
    private val isStarted: AtomicBoolean = AtomicBoolean(false)

    private val positioningListener = object : BramerelPositioningListener {
        override fun onStateChange(state: PositioningState) {
            logI("onStateChange: $state", TAG)
        }

        override fun onBearingChange(bearing: Float) {
            onBearingChange.invoke(bearing)
        }

        override fun onLocationChange(location: BramerelLocation) {
            onLocationChange.invoke(location)
        }

        override fun onFeedback(info: UserFeedbackInfo) {
            logE("onFeedback: level:${info.type} ${info.message}", TAG)

            // Turns the feedback type into a severity number: ERROR_LEVEL2 gives 2, and any type
            // not listed here gives 0.
            val level = when (info.type) {
                UserFeedbackType.ERROR_LEVEL2 -> 2
                UserFeedbackType.ERROR_LEVEL3 -> 3
                UserFeedbackType.ERROR_LEVEL1 -> 1
                else -> 0
            }

            // The most severe feedback level invalidates the current location
            if (level >= 3) {
                onLocationChange.invoke(null)
            }

            // Reported for every feedback, level 0 included, after any location clearing above.
            onPositioningFeedbackLevel.invoke(level)
        }

        override fun onPositioningModeChange(mode: PositioningMode) {
        }

        override fun onWheelchairSpeedChange(speed: Float) {

        }
    }

    fun startPositioning(context: Context) {
        // Returns early once started, so a second call neither fetches another client nor
        // registers the listener twice.
        if (isStarted.get()) return
        logI("startPositioning", TAG)
        positioningClient =
            BramerelPositioningClient.getInstance(context.applicationContext, appId, secret)
        // Options are applied before start() so the configured modes are already set when the
        // client begins running.
        setPhysicalLayerOptions(DropInUISDKImpl.config.physicalLayerOptions)
        positioningClient?.addPositioningListener(positioningListener)
        positioningClient?.start()
        isStarted.set(true)
    }

    fun stopPositioning() {
        if (!isStarted.get()) return
        logI("stopPositioning", TAG)

        positioningClient?.let {
            // stop() is called only while the state is RUNNING, but the listener is removed and
            // the client dropped in every case.
            if (it.state == PositioningState.RUNNING) {
                it.stop()
            }
            it.removePositioningListener(positioningListener)
            positioningClient = null

            isStarted.set(false)
        }
    }

    private fun setPhysicalLayerOptions(physicalLayerOptions: DIConfig.PhysicalLayerOptions) {
        // A user mode not listed here leaves the client's user mode as it was.
        when (physicalLayerOptions.userMode) {
            DIConfig.UserMode.WALKING -> {
                positioningClient?.setUserMode(UserMode.PEDESTRIAN)
            }

            DIConfig.UserMode.WHEELCHAIR -> {
                positioningClient?.setUserMode(UserMode.WHEELCHAIR)
            }

            else -> {}
        }

        // In the same way, a positioning mode not listed here sets no mode on the client.
        when (physicalLayerOptions.positioningMode) {
            DIConfig.PositioningMode.BASIC -> {
                positioningClient?.setCustomizedPositioningMode(PositioningMode.BASIC_MODE)
            }

            DIConfig.PositioningMode.ADAPTIVE -> {
                positioningClient?.setCustomizedPositioningMode(PositioningMode.ADAPTIVE_MODE)
            }

            DIConfig.PositioningMode.NORMAL -> {
                positioningClient?.setCustomizedPositioningMode(PositioningMode.NORMAL_MODE)
            }

            else -> {}
        }
    }
}
