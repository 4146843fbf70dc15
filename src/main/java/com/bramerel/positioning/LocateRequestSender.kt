package com.bramerel.positioning

import com.bramerel.positioning.core.remote.pojo.GivenFloorsFixRequestBody
import com.bramerel.positioning.core.remote.pojo.GlobalLocateRequestBody
import com.bramerel.positioning.core.remote.pojo.WiFiData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Location Request Sender
 * 
 * Sends global location and floor-specific location network requests.
 * 
 * Responsibilities:
 * - Send global location requests for WiFi signals.
 * - Send floor-specific location requests with WiFi signal data.
 */
class LocateRequestSender(
    registry: ServiceRegistry,
    @JvmField val settings: PositioningContext,
    counter: ThrottledEventCounter,
    val client: NetworkRequestManager
) : LifecycleComponent(LocateRequestSender::class.java.simpleName, registry, counter) {

    /** Set when a locate request is sent; cleared in [releaseTaskProcessor]. */
    @JvmField val requestPending = AtomicBoolean(false)

    /**
     * Request floor-specific location for the provided WiFi scan on the given floors.
     */
    fun sendHorizontalFix(reading: WifiReading, list: List<LocationFix>) {
        execute {
            sendHorizontalFixRequest(this, reading, list)
        }
    }

    /**
     * Request a global floor and location calculation for the given WiFi scan.
     */
    fun requestGlobalLocate(reading: WifiReading) {
        execute {
            sendGlobalLocateRequest(this, reading)
        }
    }

    /**
     * Releasing the processor resets the pending flag, so a restarted component does not see a
     * stale request.
     */
    override fun releaseTaskProcessor() {
        super.releaseTaskProcessor()
        requestPending.set(false)
    }

    companion object {
        private fun sendGlobalLocateRequest(sender: LocateRequestSender, reading: WifiReading) {
            // The flag is set before the request goes out. Within this class it is cleared only by
            // releaseTaskProcessor.
            sender.requestPending.set(true)
            val sb = StringBuilder("[")
            var started = false

            for ((key, value) in reading.macAddressSignalAttributesMap) {
                if (started) {
                    sb.append(",")
                } else {
                    started = true
                }
                sb.append("{\"bssid\":\"")
                sb.append(key.bssid)
                sb.append("\",\"rssi\":")
                sb.append(value.rssi)
                sb.append("}")
            }
            sb.append("]\n")
            val list = ArrayList<WiFiData>()
            for (accessPoint in reading.macAddressSignalAttributesMap.keys) {
                val bssid = accessPoint.bssid
                // The key comes from this map's own key set, so the lookup finds it unless the map
                // changes in between.
                val signal = reading.macAddressSignalAttributesMap[accessPoint]!!
                val rssi = signal.rssi
                list.add(WiFiData(bssid, rssi))
            }
            val body = GlobalLocateRequestBody(list)
            // The callback carries the mode and the original reading so the response can be tied
            // back to this scan.
            sender.client.requestGlobalLocate(body, LocateCallback(sender, LocateMode.GLOBAL_LOCATE, reading, sender.name))
        }

        private fun sendHorizontalFixRequest(sender: LocateRequestSender, reading: WifiReading, list: List<LocationFix>) {
            sender.requestPending.set(true)
            PositioningHelpers.buildFixRequest(reading, list).toString()
            list.toString()
            // The body pairs this scan with the candidate floors from list.
            val body: GivenFloorsFixRequestBody = PositioningHelpers.buildFixRequest(reading, list)
            // This uses the same callback type as the global request, distinguished only by
            // LocateMode.HORIZONTAL_FIX.
            sender.client.requestGivenFloorsFix(body, LocateCallback(sender, LocateMode.HORIZONTAL_FIX, reading, sender.name))
        }
    }
}
