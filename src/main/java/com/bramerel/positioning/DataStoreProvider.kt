package com.bramerel.positioning

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The SDK's settings (PreferenceKeys), one store per process.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "bramerel_positioning")
