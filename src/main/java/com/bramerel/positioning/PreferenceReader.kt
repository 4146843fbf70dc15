/*
 * Reads the first DataStore preferences snapshot and returns the maatKey value, or 2 when it is
 * unset.
 */
package com.bramerel.positioning

import kotlinx.coroutines.flow.first

class PreferenceReader(
    private val holder: BuildingStateCache
) {
    suspend fun read(): Int {
        val data = holder.context.dataStore.data
        return data.first()[PreferenceKeys.maatKey] ?: 2
    }
}
