package com.bramerel.dropin.uicore.api

import kotlinx.serialization.Serializable

/**
 * Represents the default parameters for displaying event cards.
 *
 * This class is used to configure which parameters should be passed
 * by default for retrieve different scope of event cards.
 *
 * **Format Strings:**
 * - Region-based: `"[region], [eventType]"`
 * - Global/Special: `"[type]"`
 * - Venue-specific: `"[venueId]"`
 */
@Serializable
class DefaultKeys(
    internal val parameters: List<String>
) {
    /**
     * Keys are equal when their parameter lists match element by element and in order; hashCode
     * hashes the same list so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as DefaultKeys
        return parameters == other.parameters
    }

    override fun hashCode(): Int = parameters.hashCode()

    companion object {
        fun build(range: SearchRange): DefaultKeys {
            return DefaultKeys(listOf(range.name))
        }

        fun build(region: Region?, eventType: SearchEventType): DefaultKeys {
            val parameters = buildList {
                // A null region is left out, so the list then holds only the event type name.
                if (region != null) add(region.aliasName)
                add(eventType.name)
            }
            return DefaultKeys(parameters)
        }

        fun build(venueId: String): DefaultKeys {
            return DefaultKeys(listOf(venueId))
        }
    }
}
