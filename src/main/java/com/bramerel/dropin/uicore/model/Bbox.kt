/*
 * Holds a serializable bounding box as maximum and minimum latitude and longitude values.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class Bbox(val maxLat: Double, val maxLon: Double, val minLat: Double, val minLon: Double)
