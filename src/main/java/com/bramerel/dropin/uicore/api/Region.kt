/*
 * Lists supported regions, each with a two-letter alias, and parses such codes back into regions.
 */
package com.bramerel.dropin.uicore.api

enum class Region(
    internal val aliasName: String,
) {
    HONG_KONG("HK"),
    MACAU("MO"),
    TAIWAN("TW"),
    SINGAPORE("SG"),
    SAUDI_ARABIA("SA"),
    ;

    companion object {
        /**
         * Accepts only all-uppercase or all-lowercase codes; mixed case such as "Hk", or any
         * unknown code, returns null.
         */
        fun from(code: String): Region? =
            when (code) {
                "HK", "hk" -> HONG_KONG
                "MO", "mo" -> MACAU
                "TW", "tw" -> TAIWAN
                "SG", "sg" -> SINGAPORE
                "SA", "sa" -> SAUDI_ARABIA
                else -> null
            }
    }
}
