/*
 * Reads devDebugFlag from the first DataStore snapshot and returns false when the key is unset.
 */
package com.bramerel.positioning

import kotlinx.coroutines.flow.first

@Suppress("FunctionName")
class ReadBooleanPreferenceCoroutine(private val store: BuildingStateCache) {
    suspend operator fun invoke(): Boolean {
        return store.context.dataStore.data.first()[PreferenceKeys.devDebugFlag] ?: false
    }
}
