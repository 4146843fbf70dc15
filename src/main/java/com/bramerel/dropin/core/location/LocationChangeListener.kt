/*
 * Single-method callback that receives each reported LocationInfo.
 */
package com.bramerel.dropin.core.location

import com.bramerel.dropin.uicore.api.model.LocationInfo

fun interface LocationChangeListener {
    fun onLocationChanged(locationInfo: LocationInfo)
}
