/*
 * Immutable data class implementing ItemData, with address and icon defaulting to empty strings
 * and isOpen to null.
 */
package com.bramerel.dropin.core.data.migrate

data class BuildingItemData(
    override val name: String,
    override val id: String,
    override val address: String? = "",
    override val isOpen: Boolean? = null,
    override val icon: String = ""
) : ItemData
