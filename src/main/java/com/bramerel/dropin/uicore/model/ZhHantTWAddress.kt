/*
 * Serializable address value that supplies a house number and a street as an AddressWithLocale.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class ZhHantTWAddress(
    override val housenumber: String,
    override val street: String
) : AddressWithLocale
