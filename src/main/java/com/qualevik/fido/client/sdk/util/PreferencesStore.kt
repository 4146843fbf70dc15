/*
 * Reads typed values by key from the shared Preferences DataStore that DataStoreProvider supplies.
 * Each call fetches the store again and blocks the calling thread with runBlocking until the first
 * snapshot of its data flow arrives. If the provider has no store, booleans read as false, ints as
 * -1 and strings as null. The get methods delegate to the read methods, while containsBoolean
 * checks only whether an entry is present.
 */
package com.qualevik.fido.client.sdk.util

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.qualevik.fido.client.sdk.core.impl.DataStoreProvider
import com.qualevik.sdk.crypto.log.LogUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class PreferencesStore {

    /**
     * Reports whether a boolean entry exists under key. A stored false still gives true, because
     * let maps any non-null value to true. A missing store or key gives false.
     */
    fun containsBoolean(key: String): Boolean {
        LogUtils.logVerbose(null, "DataStore", "containsBoolean key : $key")
        val dataStore: DataStore<Preferences>? = DataStoreProvider.getInstance().getDataStore()
        val dataStorePreferencesKey = booleanPreferencesKey(key)
        var fetchedValue: Boolean? = null
        if (dataStore != null) {
            // Blocks the caller until first() takes one snapshot, so the method returns a plain
            // value rather than suspending.
            runBlocking {
                val flow: Flow<Preferences> = dataStore.data
                val preferences = flow.first()

                fetchedValue = preferences[dataStorePreferencesKey]?.let {
                    LogUtils.logVerbose(null, "DataStore", "containsBoolean assigning available")
                    true
                }
            }
        }
        val containsBoolean = fetchedValue != null
        LogUtils.logVerbose(null, "DataStore", "containsBoolean returning: $containsBoolean")
        return containsBoolean
    }

    fun getBoolean(key: String): Boolean {
        return readBoolean(key)
    }

    fun getInt(key: String): Int {
        return readInt(key)
    }

    /**
     * Returns the value of the item with the given key, or null
     * if the key does not exist.
     * @param key Name of the item
     * @return Value of the item with the given key
     */
    fun getString(key: String): String? {
        val value = readString(key)
        LogUtils.logVerbose(null, "DataStore", "getString 3 :$value")
        return value
    }

    /**
     * An absent key and a missing store both give false, so callers cannot tell them from a stored
     * false. Use containsBoolean to check for presence.
     */
    fun readBoolean(key: String): Boolean {
        var fetchedValue: Boolean? = null
        val dataStore: DataStore<Preferences>? = DataStoreProvider.getInstance().getDataStore()
        val dataStorePreferencesKey = booleanPreferencesKey(key)
        if (dataStore != null) {
            runBlocking {
                val flow: Flow<Preferences> = dataStore.data
                val preferences = flow.first()

                fetchedValue = preferences[dataStorePreferencesKey] ?: false
            }
        }
        return fetchedValue == true
    }

    fun readInt(key: String): Int {
        var fetchedValue: Int? = null
        val dataStore: DataStore<Preferences>? = DataStoreProvider.getInstance().getDataStore()
        if (dataStore != null) {
            val dataStorePreferencesKey = intPreferencesKey(key)
            runBlocking {
                val flow: Flow<Preferences> = dataStore.data
                val preferences = flow.first()

                // -1 stands for absence here and again on the return below, so a stored -1 reads
                // the same as a missing entry.
                fetchedValue = preferences[dataStorePreferencesKey] ?: -1
            }
        }
        return fetchedValue ?: -1
    }

    fun readString(key: String): String? {
        var fetchedValue: String? = null
        val dataStore: DataStore<Preferences>? = DataStoreProvider.getInstance().getDataStore()
        val dataStorePreferencesKey = stringPreferencesKey(key)
        LogUtils.logVerbose(null, "DataStore", "readString :$key")
        if (dataStore != null) {
            runBlocking {
                val flow: Flow<Preferences>? = dataStore.data
                // The value is null when the key is absent, and null passes through to the caller
                // unchanged.
                val lfetchedValue = flow?.first()?.get(dataStorePreferencesKey)
                fetchedValue = lfetchedValue
            }
        }
        return fetchedValue
    }
}
