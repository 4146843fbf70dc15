/*
 * Suspending call that asks the scanner's quota sampler to try starting a scan.
 */
package com.bramerel.positioning

internal class QuotaPoll(private val scanner: WifiScanner) {

    suspend operator fun invoke() {
        scanner.quotaSampler.tryStartScan()
    }
}
