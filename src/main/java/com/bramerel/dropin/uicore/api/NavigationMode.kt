/*
 * Lists navigation modes and maps each one to the raw string it is sent as.
 */
package com.bramerel.dropin.uicore.api

enum class NavigationMode {
    FOOT,
    WHEELCHAIR,
    LIFT_ONLY,
    ESCALATOR,
    PUBLIC_TRANSPORT,
    ;

    fun rawValue(): String =
        when (this) {
            FOOT -> "foot"
            // LIFT_ONLY shares "wheelchair" with WHEELCHAIR, so the raw value cannot tell these
            // two apart.
            WHEELCHAIR, LIFT_ONLY -> "wheelchair"
            ESCALATOR -> "escalator"
            PUBLIC_TRANSPORT -> "publicTransport"
        }
}
