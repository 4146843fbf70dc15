/*
 * Data class implementing ItemData where, unlike its sibling types, address defaults to null; it
 * adds a locationId that defaults to empty.
 */
package com.bramerel.dropin.core.data.migrate

data class EventItemData(
    override val name: String,
    override val id: String,
    override val address: String? = null,
    override val isOpen: Boolean? = null,
    override val icon: String = "",
    val locationId: String = ""
) : ItemData
