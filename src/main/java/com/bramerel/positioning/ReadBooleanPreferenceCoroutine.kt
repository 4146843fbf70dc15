package com.bramerel.positioning

import kotlinx.coroutines.flow.first

@Suppress("FunctionName")
class ReadBooleanPreferenceCoroutine(private val store: BuildingStateCache) {
    suspend operator fun invoke(): Boolean {
        // Reads only the first snapshot of devDebugFlag, giving false when the key is unset.
        return dataStore(store.context).data.first()[PreferenceKeys.devDebugFlag] ?: false
    }
}
