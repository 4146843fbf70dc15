/*
 * Serializable address whose house number and street are both required strings.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class JaAddress(
    override val housenumber: String,
    override val street: String
) : AddressWithLocale
