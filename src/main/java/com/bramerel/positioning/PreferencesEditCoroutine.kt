/*
 * Writes a calibration result into the manager's preferences DataStore in one suspending edit,
 * returning the updated preferences.
 */
package com.bramerel.positioning

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class PreferencesEditCoroutine(val manager: PositioningManager, val result: CalibrationResult) {
    suspend fun run(): Preferences {
        return manager.context.dataStore.edit { PreferencesWriter(result).write(it) }
    }
}
