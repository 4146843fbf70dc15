/*
 * Data class implementing ItemData that defaults isOpen to true rather than null, adds a floorName
 * that defaults to empty, and may nest a BuildingItemData and a VenueItemData.
 */
package com.bramerel.dropin.core.data.migrate

data class PoiItemData(
    override val name: String,
    override val id: String,
    override val address: String? = "",
    override val isOpen: Boolean? = true,
    override val icon: String = "",
    val floorName: String = "",
    val building: BuildingItemData? = null,
    val venue: VenueItemData? = null
) : ItemData
