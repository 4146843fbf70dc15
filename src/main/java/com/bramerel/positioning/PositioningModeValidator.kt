/*
 * Builds the user-facing message that explains why a customized positioning mode cannot be used
 * and which modes to choose instead.
 */
package com.bramerel.positioning

import com.bramerel.positioning.core.remote.pojo.BuildingPiState
import com.bramerel.positioning.core.remote.pojo.BuildingSiState

class PositioningModeValidator(
    private val config: BuildingStateCache
) {

    fun buildModeMessage(siState: BuildingSiState, piState: BuildingPiState, mode: PositioningMode2): String {
        val supported = config.isScanningAllowed
        // All three modes are offered when both states are available and scanning is allowed.
        // ADAPTIVE and BASIC are offered when only siState is available or scanning is off, and
        // BASIC alone otherwise.
        val supportedModes = if (siState.isAvailable) {
            if (piState.isAvailable && config.isScanningAllowed) listOf(
                PositioningMode2.NORMAL_MODE,
                PositioningMode2.ADAPTIVE_MODE,
                PositioningMode2.BASIC_MODE
            ) else listOf(
                PositioningMode2.ADAPTIVE_MODE,
                PositioningMode2.BASIC_MODE
            )
        } else listOf(PositioningMode2.BASIC_MODE)

        // The device message applies only when scanning is disallowed and NORMAL_MODE was
        // requested; every other case gets the building message.
        if (!supported && PositioningMode2.NORMAL_MODE == mode) {
            val supportedRecommends: String = supportedModes.joinToString()
            return "Your device cannot support using pressure sensor, cannot support customized positioning mode " + mode + ", please change your customized positioning mode to " + supportedRecommends + " or undo customization."
        } else {
            val supportedBuilding: String =
                if (!siState.isAvailable || piState.isAvailable) "has no SI or PI" else "has SI but no PI"
            val supportedRecommends: String = supportedModes.joinToString()
            return "Current building " + supportedBuilding + ", cannot support customized positioning mode " + mode + ", please change your customized positioning mode to " + supportedRecommends + " or undo customization."
        }
    }

}
