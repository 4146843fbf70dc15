/*
 * Serializable latitude and longitude pair with value-based equality from the data class.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class LabelCenter(val lat: Double, val lon: Double)
