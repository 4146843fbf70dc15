/*
 * Holds a latitude and longitude pair as a serializable value compared by its fields.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class Coordinates(val latitude: Double, val longitude: Double)
