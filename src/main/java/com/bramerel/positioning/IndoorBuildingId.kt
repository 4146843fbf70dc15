/*
 * Building id string exposed as an always-enabled NamedToggle whose label is the id.
 */
package com.bramerel.positioning

data class IndoorBuildingId(@JvmField val id: String) : NamedToggle {
    override fun getLabel() = id
    override fun isEnabled() = true

    override fun toString(): String {
        return "IndoorBuildingId(id='$id')"
    }
}
