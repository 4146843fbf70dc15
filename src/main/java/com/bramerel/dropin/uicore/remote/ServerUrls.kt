package com.bramerel.dropin.uicore.remote

import com.bramerel.dropin.uicore.os.AppContextHolder
import com.gartador.R

/**
 * The search servers are settings of the app (dropin_map_api_url, dropin_venue_api_url), read
 * through the application context that DISdk.getView keeps; before that a search fails.
 */
internal fun mapApiUrl(path: String): String = serverUrl(R.string.dropin_map_api_url) + path

internal fun venueApiUrl(path: String): String = serverUrl(R.string.dropin_venue_api_url) + path

private fun serverUrl(id: Int): String =
    (AppContextHolder.context ?: throw IllegalStateException("DISdk.getView has not run yet")).getString(id)
