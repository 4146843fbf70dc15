package com.bramerel.positioning.api.positioning

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Contains BramerelLocation data as a parcelable object.
 */
@Parcelize
data class BramerelLocation(
    val venueId: String?,
    val buildingId: String?,
    val bramerelFloor: BramerelFloor?,
    val latLng: LatLng,
    val accuracy: Float,
    val time: Long
) : Parcelable {
    /**
     * Get the latitude for the current fix.
     *
     * @return the latitude in degrees.
     */
    val latitude: Double
        get() {
            // Read from latLng rather than stored, so it always matches it, including after a copy
            // with a new latLng.
            return latLng.latitude
        }

    /**
     * Get the longitude for the current fix.
     *
     * @return the longitude in degrees.
     */
    val longitude: Double
        get() {
            return latLng.longitude
        }

}
