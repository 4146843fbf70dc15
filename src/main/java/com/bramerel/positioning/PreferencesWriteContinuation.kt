/*
 * Writes the throttler's scan timestamps into the preferences under one key as a comma-separated
 * string.
 */
package com.bramerel.positioning

import androidx.datastore.preferences.core.MutablePreferences

internal fun ScanThrottler.writeScanTimestamps(preferences: MutablePreferences) {
    preferences[PreferenceKeys.wstcKey] =
        scanTimestamps.joinToString(",")
}
