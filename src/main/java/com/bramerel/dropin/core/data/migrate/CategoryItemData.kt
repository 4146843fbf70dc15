/*
 * Data class implementing ItemData that adds a required categoryId and category string and an
 * optional nested VenueItemData.
 */
package com.bramerel.dropin.core.data.migrate

data class CategoryItemData(
    override val name: String,
    override val id: String,
    override val address: String? = "",
    override val isOpen: Boolean? = null,
    override val icon: String = "",
    val categoryId: String,
    val category: String,
    val venue: VenueItemData? = null
) : ItemData
