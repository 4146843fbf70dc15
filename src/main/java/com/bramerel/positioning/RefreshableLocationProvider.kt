package com.bramerel.positioning

/**
 * A location source the client can ask for a fresh reading.
 */
interface RefreshableLocationProvider {
    fun requestUpdate()
}
