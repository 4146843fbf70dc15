/*
 * A route start given by latitude and longitude, optionally tied to a floor id or a shared floor
 * id, is turned into query pairs whose names carry a "from" prefix. The constructor and copy are
 * internal, so callers outside the module go through the companion factories, each setting at most
 * one floor reference. Equality compares coordinates with Double.compareTo and floor ids by value,
 * and hashCode follows the same fields.
 */
package com.bramerel.dropin.uicore.model

@ConsistentCopyVisibility
data class GeoStartPoint internal constructor(
    /**
     * The start latitude.
     */
    private val latitude: Double,
    /**
     * The start longitude.
     */
    private val longitude: Double,
    /**
     * The floor id of the start.
     */
    private val floorId: String? = null,
    /**
     * The shared floor id of the start.
     */
    private val sharedFloorId: String? = null
) : StartPoint {

    override fun toQueryString(): List<Pair<String, Any>> {
        return buildList<Pair<String, Any>> {
            add(("fromLat" to latitude))
            add(("fromLng" to longitude))
            // fromLat and fromLng are always emitted; floorId takes precedence, and an empty
            // string is skipped, so floorId = "" with sharedFloorId = "S1" produces
            // fromSharedFloor instead of fromFloor.
            if (!floorId.isNullOrEmpty()) {
                add(("fromFloor" to floorId))
            } else if (!sharedFloorId.isNullOrEmpty()) {
                add(("fromSharedFloor" to sharedFloorId))
            }
        }
    }

    companion object {
        /**
         * Create a [GeoStartPoint] with [latitude] and [longitude].
         */
        fun createWith(latitude: Double, longitude: Double): GeoStartPoint {
            // No floor reference is set, so only fromLat and fromLng reach the query.
            return GeoStartPoint(latitude, longitude)
        }

        /**
         * Create a [GeoStartPoint] with [latitude], [longitude] and [floorId].
         */
        fun createWithFloor(latitude: Double, longitude: Double, floorId: String): GeoStartPoint {
            return GeoStartPoint(latitude, longitude, floorId = floorId)
        }

        /**
         * Create a [GeoStartPoint] with [latitude], [longitude] and [sharedFloorId].
         */
        fun createWithSharedFloor(
            latitude: Double,
            longitude: Double,
            sharedFloorId: String
        ): GeoStartPoint {
            return GeoStartPoint(latitude, longitude, sharedFloorId = sharedFloorId)
        }
    }

    override fun toString(): String {
        return "GeoStartPoint(latitude=$latitude, longitude=$longitude, floorId=$floorId, sharedFloorId=$sharedFloorId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeoStartPoint) return false

        // compareTo makes NaN equal to itself and separates 0.0 from -0.0, matching the bit-based
        // hashing of the Double fields.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false
        if (floorId != other.floorId) return false
        if (sharedFloorId != other.sharedFloorId) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields combine with a multiplier of 31 in declaration order; null floor references
        // contribute 0.
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + (floorId?.hashCode() ?: 0)
        result = 31 * result + (sharedFloorId?.hashCode() ?: 0)
        return result
    }
}
