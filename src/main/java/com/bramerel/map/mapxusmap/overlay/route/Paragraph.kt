package com.bramerel.map.mapxusmap.overlay.route

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * Route paragraph. A route consists of multiple paragraphs.
 */
data class Paragraph(
    /**
     * Paragraph Unique identification
     */
    var key: String? = null,
    /**
     *  linetype
     */
    var lineColorType: Int? = null,
    /**
     *  Venue Unique identification
     */
    var venueId: String? = null,
    /**
     *  Building unique identification
     */
    var buildingId: String? = null,
    /**
     *  Floor Unique identification
     */
     var floorId: String? = null,
    /**
     * Floor ordinal of the paragraph
     */
    var ordinal: String? = null,
    /**
     *  The starting point of the turning point type in the paragraph
     */
    var startPointType: ParagraphTurningType? = null,
    /**
     * The end point of the turning point type in the paragraph
     */
    var endPointType: ParagraphTurningType? = null,
    /**
     * List of points within the paragraph, each represented by LatLng.
     */
    var points: MutableList<LatLng> = mutableListOf()
) {

    /**
     * @hide
     * java setter
     */
    @Deprecated(message = "java method")
    fun setPoints(points: List<LatLng>): Paragraph? {
        // Copies the list, so later changes to the caller's list do not reach this paragraph.
        this.points = points.toMutableList()
        return this
    }

    /**
     * Each Java setter returns this same instance so Java callers can chain calls; the result is
     * never null despite the nullable type.
     */
    @Deprecated(message = "java method")
    fun setBuildingId(buildingId: String?): Paragraph? {
        this.buildingId = buildingId
        return this
    }

    @Deprecated(message = "java method")
    fun setEndPointType(endPointType: ParagraphTurningType?): Paragraph? {
        this.endPointType = endPointType
        return this
    }

    @Deprecated(message = "java method")
    fun setFloorId(floorId: String?): Paragraph? {
        this.floorId = floorId
        return this
    }

    @Deprecated(message = "java method")
    fun setKey(key: String?): Paragraph? {
        this.key = key
        return this
    }

    @Deprecated(message = "java method")
    fun setStartPointType(startPointType: ParagraphTurningType?): Paragraph? {
        this.startPointType = startPointType
        return this
    }
}
