/*
 * Builds the script that hands a numeric location permission status to window.Position.
 */
package com.bramerel.dropin.uicore.js.inner

import com.bramerel.dropin.uicore.js.formatCallJsMethod

internal fun createLocationPermissionStatusScript(status: Int): String =
    formatCallJsMethod("window.Position", "setLocationPermission", "$status")
