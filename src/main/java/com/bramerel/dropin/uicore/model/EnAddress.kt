/*
 * Serializable address with the same two fields as DefaultAddress, differing from it only by type.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class EnAddress(
    override val housenumber: String,
    override val street: String,
) : AddressWithLocale
