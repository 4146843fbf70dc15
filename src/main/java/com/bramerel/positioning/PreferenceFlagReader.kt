/*
 * Reads one boolean preference from the manager's DataStore, using false when unset.
 */
package com.bramerel.positioning

import kotlinx.coroutines.flow.first

internal class PreferenceFlagReader(private val prefsSource: PositioningManager) {
    suspend fun readFlag(): Boolean = prefsSource.context.dataStore.data.first()[PreferenceKeys.psrcrFlag] ?:false
}
