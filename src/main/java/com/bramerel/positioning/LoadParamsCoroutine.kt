/*
 * Reads the first DataStore preferences snapshot and builds StepParams from two stored strings.
 * Missing values default to 0.55 and 0.05, and a non-numeric string throws NumberFormatException.
 */
package com.bramerel.positioning

import android.content.Context
import kotlinx.coroutines.flow.first
import com.bramerel.positioning.PreferenceKeys.*

internal suspend fun loadStepParams(context: Context): StepParams {
    val prefs = context.dataStore.data.first()
    return StepParams(
        (prefs[slKey] ?: "0.55").toDouble(),
        (prefs[slsKey] ?: "0.05").toDouble()
    )
}
