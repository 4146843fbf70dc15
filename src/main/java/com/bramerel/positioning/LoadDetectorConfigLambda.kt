/*
 * Reads the first emitted preferences snapshot and builds step-detection parameters, using a
 * built-in string default for each missing key.
 */
package com.bramerel.positioning

import kotlinx.coroutines.flow.firstOrNull

class LoadDetectorConfigLambda(private val owner: PositioningManager) {
    suspend operator fun invoke(): StepDetectionParams {
        val prefs =
            owner.context.dataStore.data.firstOrNull()!!
        val albKey = prefs[PreferenceKeys.albKey] ?: "1.4"
        val aubKey = prefs[PreferenceKeys.aubKey] ?: "25.0"
        val dlbKey = prefs[PreferenceKeys.dlbKey] ?: "300"
        val dubKey = prefs[PreferenceKeys.dubKey] ?: "1500"
        val elKey = prefs[PreferenceKeys.elKey] ?: "60"
        // Values are stored as strings and parsed here, so an unparseable entry throws
        // NumberFormatException.
        return StepDetectionParams(
            albKey.toDouble(),
            aubKey.toDouble(),
            dlbKey.toDouble(),
            dubKey.toDouble(),
            elKey.toInt()
        )
    }
}
