/*
 * Receives Wi-Fi state broadcasts and forwards an enabled flag to the SensorListener callbacks of
 * each running SensorHub attached to the scanner. The work runs as a scanner task only for the
 * WIFI_STATE_CHANGED action.
 */
package com.bramerel.positioning

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

class WifiStateReceiver(private val scanner: WifiScanner) : BroadcastReceiver() {

    companion object {

        fun handleWifiState(intent: Intent?, scanner: WifiScanner) {
            val wifiState = intent?.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
            // Enabling, disabling, unknown and a null intent match neither branch, so no one is
            // notified.
            when (wifiState) {
                WifiManager.WIFI_STATE_ENABLED -> {
                    for (listener in scanner.eventListeners) {
                        val relay = listener as SensorHub
                        if (relay.isRunning()) {
                            for (callback in relay.eventListeners) {
                                (callback as SensorListener).onEnabledChanged(true)
                            }
                        }
                    }
                }
                WifiManager.WIFI_STATE_DISABLED -> {
                    // With Wi-Fi off, scanning can still work when scan-always mode is available,
                    // so that setting is reported instead of a plain false.
                    val scanAlwaysAvailable = scanner.wifiManager.isScanAlwaysAvailable
                    for (listener in scanner.eventListeners) {
                        val relay = listener as SensorHub
                        if (relay.isRunning()) {
                            for (callback in relay.eventListeners) {
                                (callback as SensorListener).onEnabledChanged(scanAlwaysAvailable)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        scanner.executeIf(intent?.action == WifiManager.WIFI_STATE_CHANGED_ACTION) {
            handleWifiState(intent, scanner)
        }
    }
}
