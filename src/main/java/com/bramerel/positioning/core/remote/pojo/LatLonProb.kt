/*
 * A latitude and longitude point paired with a probability, all held as Doubles.
 */
package com.bramerel.positioning.core.remote.pojo

data class LatLonProb(val lat: Double, val lon: Double, val probability: Double)
