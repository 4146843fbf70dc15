/*
 * Writes nonPositioningSensorFlag through a DataStore edit transaction and returns the resulting
 * preferences snapshot.
 */
package com.bramerel.positioning

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

private suspend fun PositioningManager.saveFlag(flag: Boolean): Preferences {
    return context.dataStore.edit {
        it[PreferenceKeys.nonPositioningSensorFlag] = flag
    }
}
