/*
 * Stores an integer under PreferenceKeys.maatKey, replacing any previous value.
 */
package com.bramerel.positioning

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.saveIntPreference(value: Int) {
    set(PreferenceKeys.maatKey, value)
}
