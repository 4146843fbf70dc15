/*
 * A destination given by latitude and longitude, optionally tied to a floor id or a shared floor
 * id, is turned into query name/value pairs by toQueryString. The constructor and copy are
 * internal, so code outside the module builds instances only through the companion factories, each
 * of which sets at most one floor reference. Equality and hashing compare coordinates by Double
 * ordering and floor ids by value.
 */
package com.bramerel.dropin.uicore.model

@ConsistentCopyVisibility
data class GeoDestinationPoint internal constructor(
    /**
     * The destination latitude.
     */
    private val latitude: Double,
    /**
     * The destination longitude.
     */
    private val longitude: Double,
    /**
     * The floor id of the destination.
     */
    private val floorId: String? = null,
    /**
     * The shared floor id of the destination.
     */
    private val sharedFloorId: String? = null
) : DestinationPoint {

    override fun toQueryString(): List<Pair<String, Any>> {
        return buildList<Pair<String, Any>> {
            add(("lat" to latitude))
            add(("lng" to longitude))
            // lat and lng always come first and at most one floor pair follows, with floorId
            // winning when both are set. An empty floorId counts as absent, so floorId = "" with
            // sharedFloorId = "S1" yields lat, lng, sharedFloorId.
            if (!floorId.isNullOrEmpty()) {
                add(("floorId" to floorId))
            } else if (!sharedFloorId.isNullOrEmpty()) {
                add(("sharedFloorId" to sharedFloorId))
            }
        }
    }

    companion object {
        /**
         * Create a [GeoDestinationPoint] with [latitude] and [longitude].
         */
        fun createWith(latitude: Double, longitude: Double): GeoDestinationPoint {
            // Both floor references stay null, so toQueryString emits only lat and lng.
            return GeoDestinationPoint(latitude, longitude)
        }

        /**
         * Create a [GeoDestinationPoint] with [latitude], [longitude] and [floorId].
         */
        fun createWithFloor(
            latitude: Double,
            longitude: Double,
            floorId: String
        ): GeoDestinationPoint {
            return GeoDestinationPoint(latitude, longitude, floorId = floorId)
        }

        /**
         * Create a [GeoDestinationPoint] with [latitude], [longitude] and [sharedFloorId].
         */
        fun createWithSharedFloor(
            latitude: Double,
            longitude: Double,
            sharedFloorId: String
        ): GeoDestinationPoint {
            return GeoDestinationPoint(latitude, longitude, sharedFloorId = sharedFloorId)
        }
    }

    override fun toString(): String {
        return "GeoDestinationPoint(latitude=$latitude, longitude=$longitude, floorId=$floorId, sharedFloorId=$sharedFloorId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeoDestinationPoint) return false

        // compareTo, unlike == on Double, treats NaN as equal to NaN and 0.0 as different from
        // -0.0, which keeps equals consistent with the bit-based Double.hashCode used below.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false
        if (floorId != other.floorId) return false
        if (sharedFloorId != other.sharedFloorId) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field folds in with a multiplier of 31; a null floor reference adds 0, so two
        // points differing only in a null versus absent floor cannot be told apart here.
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + (floorId?.hashCode() ?: 0)
        result = 31 * result + (sharedFloorId?.hashCode() ?: 0)
        return result
    }
}
