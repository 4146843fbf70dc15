/*
 * Describes a venue record, with its buildings, map point, business status and shared floors, as
 * kotlinx.serialization data classes nested under Venue. Missing keys fall back to the declared
 * defaults, so partial input still decodes.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so it is the one key a venue must have; the three Boolean flags default
 * to false yet stay nullable, so an explicit null is still accepted.
 */
@Serializable
data class Venue(
    val address: Address? = null,
    val bbox: Bbox? = null,
    val buildings: List<Building>? = null,
    val businessStatus: BusinessStatus? = null,
    val country: String? = null,
    val description: StringWithLocale? = null,
    val icon: String? = null,
    val id: String,
    val labelCenter: LabelCenter? = null,
    val name: StringWithLocale? = null,
    val openingHours: String? = null,
    val organization: List<String>? = null,
    val owner: String? = null,
    val phone: String? = null,
    val photos: List<Photo>? = null,
    val publicData: List<String>? = null,
    val region: String? = null,
    val restricted: Boolean? = false,
    val signalMap: Boolean? = false,
    val totalPhotoCount: Int? = null,
    val type: String? = null,
    val venueOutlineId: Int? = null,
    val visualMap: Boolean? = false,
    val website: String? = null,
    val defaultBuilding: String? = null,
    val sharedFloors: List<SharedFloorInfo>? = null
) {

    /**
     * buildingName, name and point have no default, so under default decoding settings their keys
     * must be present even though the values may be null; venueId and address are var and can be
     * filled in after decoding.
     */
    @Serializable
    data class Building(
        val buildingOutlineId: Int? = null,
        val buildingName: StringWithLocale?,
        val floors: List<Floor>,
        val id: String,
        val labelCenter: LabelCenter? = null,
        val name: StringWithLocale?,
        val point: Point?,
        val signalMap: Boolean? = false,
        val visualMap: Boolean? = false,
        var venueId: String? = null,
        var address: Address? = null
    )

    /**
     * Nothing here checks the length or order of coordinates.
     */
    @Serializable
    data class Point(
        val coordinates: List<Double>? = null,
        val type: String? = null
    )

    @Serializable
    data class BusinessStatus(
        val status: String
    )

    /**
     * id and ordinal have no default, so every shared floor entry must carry both.
     */
    @Serializable
    data class SharedFloorInfo(
        val id: String,
        val name: StringWithLocale? = null,
        val ordinal: Int,
        val signalMap: Boolean? = false,
        val visualMap: Boolean? = false
    )
}
