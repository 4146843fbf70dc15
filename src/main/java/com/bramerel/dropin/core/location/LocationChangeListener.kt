package com.bramerel.dropin.core.location

import com.bramerel.dropin.core.beans.LocationInfo

/**
 * A fun interface, so callers can pass a lambda.
 */
fun interface LocationChangeListener {
    fun onLocationChanged(locationInfo: LocationInfo)
}
