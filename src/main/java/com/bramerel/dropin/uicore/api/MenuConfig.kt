/*
 * Stores menu entries as plain name strings so the config can be serialized. build turns enum
 * lists into those names, and equals and hashCode compare both lists by content.
 */
package com.bramerel.dropin.uicore.api

import kotlinx.serialization.Serializable

@Serializable
class MenuConfig(
    internal val root: List<String>,
    internal val additional: List<String>,
) {
    companion object {
        fun build(root: List<SearchRange>, additional: List<SearchEventType>): MenuConfig {
            // distinct keeps the first occurrence and its order while dropping repeats, so [A, B,
            // A] becomes [A, B].
            return MenuConfig(root.map { it.name }.distinct(), additional.map { it.name }.distinct())
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || MenuConfig::class.java != other.javaClass) return false
        other as MenuConfig
        return root == other.root && additional == other.additional
    }

    /**
     * Combines both list hashes in the same order that equals compares them, so equal configs hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = root.hashCode()
        result = 31 * result + additional.hashCode()
        return result
    }
}
