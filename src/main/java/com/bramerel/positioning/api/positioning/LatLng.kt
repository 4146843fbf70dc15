package com.bramerel.positioning.api.positioning

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Holds a pair of (lat, lng) coordinates.
 */
@Parcelize
data class LatLng constructor(val latitude: Double, val longitude: Double) : Parcelable {

    companion object {
        /**
         * Construct a LatLng from a latitude and longitude, measured in degrees.
         *
         * @param latitude Latitude in degrees, between -90 and 90.
         * @param longitude Longitude in degrees, between -180 and 180.
         * @return the new LatLng object.
         * @throws IllegalArgumentException if a value is out of its range.
         */
        @JvmStatic
        fun fromLatLng(latitude: Double, longitude: Double): LatLng {
            // Bounds are inclusive, so -90 and 90 are accepted.
            require(!(latitude < -90.0 || latitude > 90.0)) {
                "Invalid latitude value. It should be between -90 and 90."
            }

            require(!(longitude < -180.0 || longitude > 180.0)) {
                "Invalid longitude value. It should be between -180 and 180."
            }

            // Only this factory checks ranges, and the constructor does not.
            return LatLng(latitude, longitude)
        }
    }
}
