/*
 * Holds a house number and street as a kotlinx-serializable value implementing AddressWithLocale.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class KoAddress(override val housenumber: String, override val street: String) : AddressWithLocale
