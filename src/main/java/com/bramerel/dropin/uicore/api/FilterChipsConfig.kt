package com.bramerel.dropin.uicore.api

import com.bramerel.dropin.uicore.serializer.DefaultKeysSerializer
import com.bramerel.dropin.uicore.serializer.RegionListSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Specifies the configuration settings for filter chips.
 */
@Serializable
data class FilterChipsConfig(
    /**
     * **Required** Controls the visibility of the Filter Chips.
     *
     * Set `isDisabled` to `true` to hide the filter chips.
     */
    val isDisabled: Boolean,

    /**
     * List of [Region]s for the filter chips.
     */
    @Serializable(with = RegionListSerializer::class)
    val regions: List<Region>? = null,

    /**
     * Default keys for the event cards shown in the global (cross venue) context.
     *
     * Please use [DefaultKeys.build] to create the keys.
     */
    @Serializable(with = DefaultKeysSerializer::class)
    @SerialName("defaultKeys")
    val globalEventCardKeys: DefaultKeys? = null,

    /**
     * Default keys for the event cards shown for the current venue.
     *
     * For global event card defaults, use [globalEventCardKeys].
     *
     * Please use [DefaultKeys.build] to create the keys.
     */
    @Serializable(with = DefaultKeysSerializer::class)
    @SerialName("defaultKeysOfCurrentVenue")
    val venueEventCardKeys: DefaultKeys? = null,

    /**
     * Configuration for the flat menu type.
     *
     * Specifies which root filter chips to display in the cross venue view when MenuType.FLAT_MENU is enabled.
     */
    val flatMenuConfig: MenuConfig? = null,

    /**
     * Configuration for the hierarchical menu type.
     *
     * Specifies which root filter chips to display in the cross venue view when MenuType.HIERARCHICAL_MENU is enabled.
     */
    val hierarchicalMenuConfig: MenuConfig? = null,
) {
    /**
     * Sanitizes the filter chips config: drops global event card keys containing CURRENT_VENUE
     * and removes CURRENT_VENUE from the menu roots, since it's not valid in these contexts.
     */
    internal fun sanitize(): FilterChipsConfig = copy(
        globalEventCardKeys = globalEventCardKeys?.takeUnless {
            // Any global key set containing CURRENT_VENUE is dropped whole, leaving
            // globalEventCardKeys null, whereas the menus below lose only that one entry.
            it.parameters.contains("CURRENT_VENUE")
        },
        flatMenuConfig = flatMenuConfig?.let { menu ->
            menu.root?.takeIf { it.contains("CURRENT_VENUE") }?.let {
                // The menu is rebuilt only when root contains CURRENT_VENUE; otherwise the same
                // menu instance is kept. The additional value passes through unchanged, and a root
                // holding only CURRENT_VENUE becomes an empty list.
                MenuConfig(it.filter { item -> item != "CURRENT_VENUE" }, menu.additional)
            } ?: menu
        },
        hierarchicalMenuConfig = hierarchicalMenuConfig?.let { menu ->
            menu.root?.takeIf { it.contains("CURRENT_VENUE") }?.let {
                // This follows the same rule as the flat menu, and a null menu or null root is
                // left as it is.
                MenuConfig(it.filter { item -> item != "CURRENT_VENUE" }, menu.additional)
            } ?: menu
        }
    )

    /**
     * Prints developer-friendly log when invalid CURRENT_VENUE values are detected.
     */
    internal fun validateAndLog() {
        // This only reports and changes nothing. Each check mirrors a step in sanitize() so the
        // message matches what sanitize() removes, and callers still need sanitize() to apply the
        // change.
        globalEventCardKeys?.parameters?.let { keys ->
            if (keys.contains("CURRENT_VENUE")) {
                println(
                    "[FilterChipsConfig] Invalid globalEventCardKeys: CURRENT_VENUE is not applicable in global context, it will be removed from output.\n" +
                        "Please use: ['GLOBAL'], ['NEARBY'], ['REGION', 'EVENT_TYPE'], or ['VENUE_ID'].\n"
                )
            }
        }
        // Messages are written to standard output through println, not a logging framework.
        flatMenuConfig?.root?.let { root ->
            if (root.contains("CURRENT_VENUE")) {
                println(
                    "[FilterChipsConfig] Invalid flatMenuConfig: CURRENT_VENUE is not applicable in flat menu, it will be removed from output.\n" +
                        "Please use: ['GLOBAL'], ['NEARBY'].\n"
                )
            }
        }
        hierarchicalMenuConfig?.root?.let { root ->
            if (root.contains("CURRENT_VENUE")) {
                println(
                    "[FilterChipsConfig] Invalid hierarchicalMenuConfig: CURRENT_VENUE is not applicable in hierarchical menu, it will be removed from output.\n" +
                        "Please use: ['GLOBAL'], ['NEARBY'].\n"
                )
            }
        }
    }
}
