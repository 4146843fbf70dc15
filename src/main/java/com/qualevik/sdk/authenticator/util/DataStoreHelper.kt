/*
 * Reads typed values synchronously from one shared Preferences DataStore held in a companion
 * field. Each reader blocks the calling thread with runBlocking and takes the first snapshot of
 * the store's data flow. If the field is still null, or the key is absent, a fixed default is
 * returned instead. The field must be assigned before any read, or every call silently yields its
 * default. hasBoolean reports whether a key is present, which the getters cannot tell apart from a
 * default.
 */
package com.qualevik.sdk.authenticator.util

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.qualevik.sdk.crypto.log.LogUtils
import kotlin.jvm.JvmField
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class DataStoreHelper {

    /**
     * Returns false both for a missing key and for an unset store, so a stored false looks the
     * same as no value; callers that need the difference use hasBoolean.
     */
    fun getBoolean(key: String): Boolean {
        LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getBoolean key: $key")
        val booleanKey = booleanPreferencesKey(key)
        if (preferenceDataStore != null) {
            LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getBoolean preferenceDataStore != null")
            // runBlocking holds the calling thread until first() gets the store's first emitted
            // snapshot, so a call on the main thread waits for that read.
            return runBlocking {
                LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getBoolean runBlocking")
                preferenceDataStore!!.data.map { preferences ->
                    preferences[booleanKey] ?: false
                }.first()
            }
        } else {
            LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getBoolean returns false")
            return false
        }
    }

    /**
     * A result of -1 means the key is missing or the store is unset, so a stored -1 cannot be told
     * apart from either case.
     */
    fun getInt(key: String): Int {
        LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getInt key: $key")
        if (preferenceDataStore != null) {
            LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getInt preferenceDataStore != null")
            val longKey = intPreferencesKey(key)
            return runBlocking {
                LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getInt runBlocking")
                preferenceDataStore!!.data.map { preferences ->
                    preferences[longKey] ?: -1
                }.first()
            }
        } else {
            LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getInt returns -1")
            return -1
        }
    }

    /**
     * Unlike the other getters, this returns null for both a missing key and an unset store rather
     * than a fixed default.
     */
    fun getString(key: String): String? {
        val stringKey = stringPreferencesKey(key)
        LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getString key: $key")
        if (preferenceDataStore != null) {
            LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getString preferenceDataStore != null")
            return runBlocking {
                LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getString runBlocking")
                preferenceDataStore!!.data.map { preferences ->
                    preferences[stringKey]
                }.first()
            }
        } else {
            LogUtils.logVerbose(null, "DataStoreAuth", "DataStoreHelper getString returns null")
            return null
        }
    }

    /**
     * Reports only presence, so it returns true for a stored false; for example, after false is
     * written, getBoolean returns false and this returns true.
     */
    fun hasBoolean(key: String): Boolean {
        LogUtils.logVerbose(null, "DataStoreAuth", "hasBoolean key: $key")
        var result = false
        val booleanKey = booleanPreferencesKey(key)
        if (preferenceDataStore != null) {
            runBlocking {
                // Reads the first snapshot and records whether the key is present
                preferenceDataStore!!.data.map { preferences ->
                    if (preferences[booleanKey] != null) {
                        LogUtils.logVerbose(null, "DataStoreAuth", "hasBoolean found!!!!")
                        // The lambda sets the captured local, and first() makes it run on one
                        // snapshot before runBlocking returns, so result is final by the log
                        // below.
                        result = true
                    }
                }.first()
            }
        }
        LogUtils.logVerbose(null, "DataStoreAuth", "hasBoolean result: $result")
        return result
    }

    companion object {
        /**
         * Exposed as a plain static field for Java callers and assigned from outside this class;
         * each reader checks it for null before using !!.
         */
        @JvmField
        var preferenceDataStore: DataStore<Preferences>? = null
    }

}
