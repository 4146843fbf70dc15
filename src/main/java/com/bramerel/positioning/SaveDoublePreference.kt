/*
 * Writes a double into the manager's preference DataStore through saveDouble.
 */
package com.bramerel.positioning

import androidx.datastore.preferences.core.edit

suspend fun PositioningManager.saveDoublePreference(value: Double) {
    context.dataStore.edit { it.saveDouble(value) }
}
