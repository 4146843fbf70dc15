/*
 * Serializable address holding only house number and street text, implementing AddressWithLocale.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class DefaultAddress(
    override val housenumber: String,
    override val street: String,
) : AddressWithLocale
