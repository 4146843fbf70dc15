/*
 * Names the two public transport map providers, each mapped to a lowercase raw string with no
 * separator.
 */
package com.bramerel.dropin.uicore.api

enum class PublicTransportMode {
    GOOGLE_MAP,
    ONE_MAP,
    ;

    fun rawValue(): String =
        when (this) {
            GOOGLE_MAP -> "googlemap"
            ONE_MAP -> "onemap"
        }
}
