package com.bramerel.dropin.uicore.api

import com.bramerel.dropin.uicore.api.model.Bounds
import com.bramerel.dropin.uicore.api.model.StringsWithLanguage
import com.bramerel.dropin.uicore.api.theme.DIColors
import com.bramerel.dropin.uicore.api.theme.DIShapes
import kotlinx.serialization.Serializable

/**
 * Fields with a default may be absent from serialized input and then take that default. The init
 * block also runs on decode, so invalid input fails while decoding.
 */
@Serializable
data class DIConfig(
    /**
     * Default is Language.SystemLanguage.
     */
    val language: Language = Language.SystemLanguage,
    /**
     * Restriction of the map bounds.
     *
     * Default is null
     */
    val mapBoundsRestriction: Bounds? = null,
    /**
     * Initial bounds of the map.
     *
     * Default is null
     */
    val initialBounds: Bounds? = null,
    /**
     * Default map style is drop_in_ui_v2_25d.
     */
    val mapStyle: String = "drop_in_ui_v2_25d",

    /**
     * Colors of ui.
     */
    val colors: DIColors? = null,
    /**
     * Default is AppearanceMode.LIGHT.
     */
    val appearanceMode: AppearanceMode = AppearanceMode.LIGHT,
    /**
     * Shapes theme of DI ui, like corner radius.
     */
    val shapes: DIShapes = DIShapes(),

    /**
     * Categories will be displayed on the ui anytime.
     *
     * Default is null
     */
    val fixedDisplayCategories: List<String>? = null,
    /**
     * Detail sections will be displayed, in order.
     */
    val poiDetailSections: List<PoiDetailSection> = defaultPoiDetailInfos,
    /**
     * Recommended Category id.
     *
     * Default is null
     */
    val recommendedCategories: List<String>? = null,

    /**
     * Recommended POI id.
     *
     * Default is null
     */
    val recommendedPoiIds: List<String>? = null,

    /**
     * Default initial bearing of map.
     */
    val initialMapBearing: Double = 0.0,

    /** path containing the resources use by map ui. **/
    val materialResourcePath: String = "default",

    /**
     * Venue Highlighted Shop Title
     *
     * Default is null
     */
    val venueHighlightedShopTitle: StringsWithLanguage? = null,

    /**
     * The sort strategy of search result pois
     */
    val poiSorting: PoiSortingStrategy = PoiSortingStrategy.ByNameAlphabetically,

    /**
     * Floor level selector categories
     *
     * Default is null
     */
    val floorSelectorCategories: List<String>? = null,

    /**
     * Whether the building list in the venue section is shown
     *
     * Default is true
     */
    val isBuildingListVisible: Boolean = true,
    /**
    * No suitable routes found toast title
    *
    * Default is null
    */
    val noRouteAvailableTitle: StringsWithLanguage? = null,

    /**
     * No suitable routes found toast alert message
     *
     * Default is null
     */
    val noRouteAvailableMessage: StringsWithLanguage? = null,

    /**
     * Navigation modes, can not be empty
     */
    val navigationModes: List<NavigationMode> = defaultNavigationModes,

    /**
     * Public transport modes
     */
    val publicTransportModes: List<PublicTransportMode> = defaultPublicTransportModes,

    /**
     * The Category list config of category in the list
     *
     * Default is null
     */
    val categoryListConfig: List<String>? = null,

    /**
     * CopyrightConfig displayed on the map
     *
     * Default is null
     */
    val copyrightConfig: CopyrightConfig? = null,

    /**
     * AttributionConfig displayed on the map
     *
     * Default is null
     */
    val attributionConfig: AttributionConfig? = null,

    /**
     * The mode of share display
     *
     * Default is ShareDisplayMode.BOTH
     */
    val shareDisplayMode: ShareDisplayMode = ShareDisplayMode.BOTH,

    /**
     * Back button of venue shown
     *
     * Default is false
     */
    val isVenueBackButtonVisible: Boolean = false,

    /**
     * The strength of route display to road
     *
     * Default is null
     */
    val navigationRoadSnapStrength: Double? = null,

    /**
     * The title of event module
     *
     * Default is null
     */
    val eventModuleTitle: StringsWithLanguage? = null,

    /**
     * The title of event overview page
     *
     * Default is null
     */
    val eventOverviewTitle: StringsWithLanguage? = null,

    /**
     * The title of building section
     *
     * Default is null
     */
    val buildingSectionTitle: StringsWithLanguage? = null,

    /**
     * The maximum distance to calculate routing
     *
     * Default is null
     */
    val maximumRoutePlanningDistance: Double? = null,

    /**
     * The title of Public Holiday display name
     */
    val publicHolidayDisplayName: StringsWithLanguage = defaultPhDisplayName,

    val toolTipsConfig: ToolTipsConfig? = null,

    val firebaseIntegrationConfig: FirebaseConfig? = null,

    /**
     * The filter modes for search results
     *
     * Default is null
     */
    val globalFilterModes: List<GlobalFilterMode>? = null,

    /**
     * The filter tag ids
     *
     * Default is null
     */
    val globalFilterTagIds: List<String>? = null,

    /**
     * Whether the Shoplus button is shown
     *
     * Default is true
     */
    val isShoplusButtonVisible: Boolean = true,

    /**
     * The GPS mode display name
     *
     * Default is null
     */
    val gpsModeDisplayName: StringsWithLanguage? = null,

    /**
     * The Close button title
     *
     * Default is null
     */
    val closeButtonTitle: StringsWithLanguage? = null,

    /**
     * The language selection of the settings page
     *
     * Default is null
     */
    val settingsLanguageOptions: List<Language>? = null,

    /**
     * The default shared floor ids of the venue
     *
     * Default is null
     */
    val venueDefaultSharedFloorIds: List<String>? = null,

    /**
     * The Config of SharedFloorsUnifiedNames
     *
     * Default is null
     */
    val sharedFloorsUnifiedNames: List<SharedFloorsUnifiedName>? = null,

    /**
     * The anchor poi configs of the venue
     *
     * Default is null
     */
    val venueAnchorPoiConfigs: List<VenueAnchorPoiConfig>? = null,

    /**
     * Whether the legal links are shown
     *
     * Default is true
     */
    val isLegalLinksVisible: Boolean = true,

    /**
     * The title of send log button
     *
     * Default is null
     */
    val sendLogButtonTitle: StringsWithLanguage? = null,

    /**
     * The configuration for filter chips
     *
     * Default is null
     */
    val filterChipsConfig: FilterChipsConfig? = null
) {

    // This runs on every construction, including copy() and deserialization, so no instance exists
    // with an empty navigationModes list or a blank id in the four checked lists. Other lists,
    // such as categoryListConfig and globalFilterTagIds, are not checked here.
    init {
        // Arguments are positional and map to parameter names that differ from the properties. For
        // example, fixedDisplayCategories arrives as permanentlyDisplayedCategory, and the error
        // messages use the parameter names.
        checkParams(
            fixedDisplayCategories,
            recommendedCategories,
            recommendedPoiIds,
            floorSelectorCategories,
            navigationModes
        )
    }

    // Checks run in order and the first failure throws, so a config with several bad lists reports
    // only the navigationModes problem, or else the earliest list that fails.
    private fun checkParams(
        permanentlyDisplayedCategory: List<String>?,
        recommendCategories: List<String>?,
        recommendPois: List<String>?,
        floorSelectorCategories: List<String>?,
        navigationModes: List<NavigationMode>
    ) {

        // navigationModes is the only list here that must be non-empty. Its type is non-null, so
        // an empty list is the only bad case.
        if (navigationModes.isEmpty()) {
            throw IllegalStateException("navigationModes can not be empty!")
        }

        // A null or empty list passes. Any blank entry fails, where blank means empty or
        // whitespace only. For example, listOf("a", " ") throws because " " is blank.
        if (!permanentlyDisplayedCategory.isNullOrEmpty() && permanentlyDisplayedCategory.any { it.isBlank() }) {
            // The message names permanentlyDisplayedCategory, which is the fixedDisplayCategories
            // property.
            throw IllegalStateException("permanentlyDisplayedCategory can not be blank!")
        }

        // The same rule applies to recommendedCategories: null or empty passes, and one blank id
        // throws.
        if (!recommendCategories.isNullOrEmpty() && recommendCategories.any { it.isBlank() }) {
            throw IllegalStateException("recommendCategory can not be blank!")
        }

        // The same rule applies to recommendedPoiIds.
        if (!recommendPois.isNullOrEmpty() && recommendPois.any { it.isBlank() }) {
            throw IllegalStateException("recommendPoi can not be blank!")
        }

        // The same rule applies to floorSelectorCategories.
        if (!floorSelectorCategories.isNullOrEmpty() && floorSelectorCategories.any { it.isBlank() }) {
            throw IllegalStateException("floorSelectorCategory can not be blank!")
        }
    }
}

/**
 * Default modes in this order: foot, wheelchair, escalator, public transport.
 */
val defaultNavigationModes =
    listOf(
        NavigationMode.FOOT,
        NavigationMode.WHEELCHAIR,
        NavigationMode.ESCALATOR,
        NavigationMode.PUBLIC_TRANSPORT
    )
val defaultPublicTransportModes = listOf(PublicTransportMode.GOOGLE_MAP)
val defaultPoiDetailInfos =
    listOf(
        PoiDetailSection.Address,
        PoiDetailSection.OpeningHours,
        PoiDetailSection.Phone,
        PoiDetailSection.Website,
        PoiDetailSection.SpecialHours,
        PoiDetailSection.ServiceHours,
        PoiDetailSection.BusinessStatus,
        PoiDetailSection.Email,
        PoiDetailSection.Tags
    )

/**
 * Six positional strings, so their order must match the StringsWithLanguage constructor's
 * parameters.
 */
val defaultPhDisplayName = StringsWithLanguage("Public Holiday", "Public Holiday", "祝日", "Public Holiday", "公众假期", "公眾假期")

val defaultSendLogDisplayName = StringsWithLanguage("Send logs to Developers", "Send logs to Developers", "開発者にログを送信する", "Send logs to Developers", "发送日志给开发者", "發送日誌給開發者")
