/*
 * Serializable house number and street, which override the properties declared by
 * AddressWithLocale.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class ZhHansAddress(
    override val housenumber: String,
    override val street: String
) : AddressWithLocale
