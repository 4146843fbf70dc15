/*
 * Data class implementing ItemData with the same fields and defaults as BuildingItemData and
 * nothing added.
 */
package com.bramerel.dropin.core.data.migrate

data class DividerItemData(
    override val name: String,
    override val id: String,
    override val address: String? = "",
    override val isOpen: Boolean? = null,
    override val icon: String = ""
) : ItemData
