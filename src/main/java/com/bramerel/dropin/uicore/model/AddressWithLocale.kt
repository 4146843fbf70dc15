/*
 * Sealed serializable interface exposing an address's house number and street.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
sealed interface AddressWithLocale {
    val housenumber: String
    val street: String
}
