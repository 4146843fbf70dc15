/*
 * Stores the enabled flag under csrcrFlag in the manager context's DataStore and returns the
 * preferences produced by that edit.
 */
package com.bramerel.positioning

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class PreferenceWriter(
    private val store: PositioningManager,
    private val enabled: Boolean
) {
    suspend fun write(): Preferences {
        val dataStore = store.context.dataStore
        return dataStore.edit { prefs ->
            prefs[PreferenceKeys.csrcrFlag] = enabled
        }
    }
}
