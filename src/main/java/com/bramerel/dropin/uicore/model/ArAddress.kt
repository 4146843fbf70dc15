package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

/**
 * Address without bbox.
 *
 * @param housenumber House number
 * @param street Street name
 */
@Serializable
data class ArAddress(override val housenumber : String, override val street : String) : AddressWithLocale
