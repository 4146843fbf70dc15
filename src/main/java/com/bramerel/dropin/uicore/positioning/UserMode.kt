package com.bramerel.dropin.uicore.positioning

/**
 * Enum class representing user positioning modes.
 */
 enum class UserMode {
    /** Normal user mode */
    NORMAL,

    /** Wheelchair user mode */
    WHEELCHAIR
}
