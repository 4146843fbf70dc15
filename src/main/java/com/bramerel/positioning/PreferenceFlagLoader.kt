/*
 * Suspends until the app's preferences DataStore emits its first snapshot, then returns the flag
 * stored under PreferenceKeys.csrcrFlag, or false when it is unset.
 */
package com.bramerel.positioning

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.first

class PreferenceFlagLoader(val publicIv1: PositioningManager) {
    suspend operator fun invoke(): Boolean {
        val store: DataStore<Preferences> = publicIv1.context.dataStore
        return (store.data.first().get(
            PreferenceKeys.csrcrFlag
        ) ?: false)
    }
}
