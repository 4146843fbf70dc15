package com.bramerel.dropin.core.data.migrate

/**
 * A venue entry; categories and POIs refer to the venue they belong to.
 */
data class VenueItemData(
    override val name: String,
    override val id: String,
    override val address: String? = "",
    override val isOpen: Boolean? = null,
    override val icon: String = ""
) : ItemData
