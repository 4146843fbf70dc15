/*
 * Reads noSensorDataFlag once from the DataStore and defaults to false when it is unset.
 */
package com.bramerel.positioning

import kotlinx.coroutines.flow.first

suspend fun BuildingStateCache.readDataFlag(): Boolean {
    return context.dataStore.data
        .first()[PreferenceKeys.noSensorDataFlag] ?: false
}
