/*
 * Turns each Wi-Fi scan broadcast into a results event, gated by executeIf on the scanner being in
 * SAMPLING_STARTED. It then marks sampling stopped and dispatches the event.
 */
package com.bramerel.positioning

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager

internal class ScanResultReceiver(private val scanner: WifiScanner) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        scanner.executeIf(scanner.samplingState == SamplingState.SAMPLING_STARTED) {
            val tag = context.toString()
            val text = intent.toString()
            val className = scanner.name
            // Defaults to false when the broadcast omits the extra.
            val resultsUpdated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
            val timestamp = System.currentTimeMillis()
            val results = scanner.wifiManager.scanResults

            val processedEvent = scanner.buildResults(
                scanner.wifiManager.scanResults,
                timestamp,
                resultsUpdated
            )

            // Remember the latest results unless this scan was a duplicate or came back empty
            if (!processedEvent.isPartialDuplicated && !processedEvent.macAddressSignalAttributesMap.isEmpty()) {
                // Keyed by BSSID; when a BSSID repeats, the last result in the list is kept.
                scanner.knownResults = results.associateBy(ScanResult::BSSID)
            }

            // The event is dispatched even when it was a duplicate or empty; only the knownResults
            // update is skipped then.
            scanner.samplingState = SamplingState.SAMPLING_STOPPED
            scanner.dispatchEvent(processedEvent)
        }
    }
}
