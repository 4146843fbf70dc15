/*
 * Writes the owner's scan timestamps into its Preferences DataStore in a single edit transaction
 * and returns the preferences that the edit produces.
 */
package com.bramerel.positioning

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

class SaveScanTimestampsCoroutine(val owner: ScanThrottler) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val store: DataStore<Preferences> = owner.preferences
        return store.edit { owner.writeScanTimestamps(it) }
    }
}
