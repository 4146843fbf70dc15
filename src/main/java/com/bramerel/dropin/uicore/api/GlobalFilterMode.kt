/*
 * Lists the four global filter modes, each turned into a raw string.
 */
package com.bramerel.dropin.uicore.api

enum class GlobalFilterMode {
    SEARCH,
    EVENTS,
    TAGS,
    SETTINGS,
    ;

    /**
     * The raw value is the constant name in lowercase, so SETTINGS gives "settings".
     */
    fun rawValue() = name.lowercase()
}
