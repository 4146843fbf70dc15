package com.bramerel.positioning

import com.bramerel.positioning.api.UserFeedbackInfo
import com.bramerel.positioning.api.positioning.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PositioningApp::class, shadows = [Device.ScanningWifiManager::class])
class ExploreTest {
    @Test
    fun start() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        Device().use { device ->
            device.ready()
            val client = BramerelPositioningClient.getInstance(device.app)
            val events = java.util.Collections.synchronizedList(ArrayList<String>())
            val listener = object : BramerelPositioningListener {
                override fun onLocationChange(location: BramerelLocation) { events += "loc $location" }
                override fun onStateChange(state: PositioningState) { events += "state $state" }
                override fun onPositioningModeChange(positioningMode: PositioningMode) { events += "mode $positioningMode" }
                override fun onBearingChange(bearing: Float) { if (events.none { it.startsWith("bearing") }) events += "bearing $bearing" }
                override fun onFeedback(userFeedbackInfo: UserFeedbackInfo) { events += "feedback $userFeedbackInfo" }
                override fun onWheelchairSpeedChange(speed: Float) { events += "speed $speed" }
            }
            client.addPositioningListener(listener)
            println("start: " + client.start())
            device.walk()
            try { device.await("location") { events.any { it.startsWith("loc") } } } catch (e: IllegalStateException) { println(e) }
            events.toList().forEach { println("EVENT $it") }
            val f = client.javaClass.getDeclaredField("mPositioningEngineProxy"); f.isAccessible = true
            val hub = f.get(client) as PositioningHub
            val c = hub.engines.estimator
            println("level=${c.levelCache.asMap().keys} sets=${c.setsByFloor.asMap().keys} fix=${c.fixCache.asMap().keys} latest=${c.latestById.keys} pending=${c.pendingCache.asMap()} routes=${c.routesByFloor.asMap()}")
            println("converged=${hub.venueTracker.distanceTracker.converged.get()} venue=${hub.venueTracker.stateMachine.state}")
        }
    }
}
