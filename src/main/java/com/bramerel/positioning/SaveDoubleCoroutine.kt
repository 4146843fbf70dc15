/*
 * Stores the double in its string form under slKey within the preferences being edited.
 */
package com.bramerel.positioning

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.saveDouble(
    value: Double
) {
    this[PreferenceKeys.slKey] = value.toString()
}
