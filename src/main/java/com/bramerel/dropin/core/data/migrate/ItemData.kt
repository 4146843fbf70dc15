package com.bramerel.dropin.core.data.migrate

/**
 * An entry of a search or list result: what every item type carries.
 */
interface ItemData {
    val name: String
    val id: String
    val address: String?
    val isOpen: Boolean?
    val icon: String
}
