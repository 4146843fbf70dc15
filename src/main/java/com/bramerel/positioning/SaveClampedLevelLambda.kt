/*
 * Clamps a floor level into -1..3 and stores it under the "initial_floor" int key, returning the
 * preferences as they are after the edit; for example, 5 is stored as 3 and -4 as -1.
 */
package com.bramerel.positioning

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey

class SaveClampedLevelLambda(
    private var level: Int,
    private val config: BuildingStateCache
) {
    suspend operator fun invoke(): Preferences {
        level = level.coerceAtLeast(-1).coerceAtMost(3)
        val intKey = intPreferencesKey("initial_floor")
        val edit = config.context.dataStore.edit {
            it[intKey] = level
        }
        return edit
    }
}
