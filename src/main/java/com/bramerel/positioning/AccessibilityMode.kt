package com.bramerel.positioning

/**
 * Mapped by name from api.UserMode. DualModeEngine picks the step engine by ordinal.
 */
enum class AccessibilityMode {
    PEDESTRIAN, WHEELCHAIR
}
