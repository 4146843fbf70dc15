package com.bramerel.positioning

import android.content.Context
import kotlinx.coroutines.flow.first

internal suspend fun loadStepParams(context: Context): StepParams {
    val prefs = DataStoreProvider.dataStore(context).data.first()
    return StepParams(
        stepFactor = (prefs[slKey] ?: "0.55").toDouble(),
        strideFactor = (prefs[slsKey] ?: "0.05").toDouble()
    )
}
