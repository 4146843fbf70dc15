/*
 * Writes the constructor's boolean into the psrcrFlag key of the given MutablePreferences,
 * overwriting any earlier value.
 */
package com.bramerel.positioning

import androidx.datastore.preferences.core.MutablePreferences

@Suppress("FunctionName")
class SetBooleanPreferenceCoroutine(private val enabled: Boolean) {
    suspend operator fun
            invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.psrcrFlag] = enabled
    }
}
