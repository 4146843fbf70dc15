/*
 * Collects UI configuration in mutable properties, each starting at a default, and turns them into
 * a DIConfig when build() is called. Callers assign only the properties they need, in any order,
 * and then call build(). Nothing is checked or validated, either when a property is assigned or
 * when build() runs. Optional settings start as null. Core settings such as language, map style,
 * appearance, shapes, sorting, detail sections and routing modes start with concrete defaults.
 */
package com.bramerel.dropin.uicore.api

import com.bramerel.dropin.uicore.api.model.Bounds
import com.bramerel.dropin.uicore.api.model.StringsWithLanguage
import com.bramerel.dropin.uicore.api.theme.DIColors
import com.bramerel.dropin.uicore.api.theme.DIShapes

class DIConfigBuilder {
    var language: Language = Language.SystemLanguage
    /**
     * Both bounds start as null, so a build() that never sets them passes no map restriction and
     * no initial bounds to DIConfig.
     */
    var mapBoundsRestriction: Bounds? = null
    var initialBounds: Bounds? = null
    var mapStyle: String = "drop_in_ui_v2_25d"
    var appearanceMode: AppearanceMode = AppearanceMode.LIGHT
    /**
     * colors stays null unless set, while appearanceMode starts as LIGHT. The two are passed to
     * DIConfig independently, with no link between them here.
     */
    var colors: DIColors? = null
    /**
     * The initializer runs once per builder instance, so each builder gets its own DIShapes()
     * object rather than sharing one.
     */
    var shapes: DIShapes = DIShapes()
    var fixedDisplayCategories: List<String>? = null
    /**
     * The default shows all nine sections in the order of defaultPoiDetailInfos.
     */
    var poiDetailSections: List<PoiDetailSection> = defaultPoiDetailInfos
    var recommendedCategories: List<String>? = null
    var recommendedPoiIds: List<String>? = null
    /**
     * The bearing starts at 0.0 and is passed through exactly as given, with no wrapping or range
     * check in this builder.
     */
    var initialMapBearing: Double = 0.0
    var materialResourcePath: String = "default"
    var venueHighlightedShopTitle: StringsWithLanguage? = null
    var poiSorting: PoiSortingStrategy = PoiSortingStrategy.ByNameAlphabetically
    var floorSelectorCategories: List<String>? = null
    /**
     * The visibility flags have different defaults: the building list, Shoplus button and legal
     * links start as true, while the venue back button starts as false.
     */
    var isBuildingListVisible = true
    var noRouteAvailableTitle: StringsWithLanguage? = null
    var noRouteAvailableMessage: StringsWithLanguage? = null
    /**
     * Both mode lists start as references to the shared default lists. build() passes on whichever
     * list reference is held, and the builder itself makes no copy.
     */
    var navigationModes: List<NavigationMode> = defaultNavigationModes
    var publicTransportModes: List<PublicTransportMode> = defaultPublicTransportModes
    var categoryListConfig: List<String>? = null
    var copyrightConfig: CopyrightConfig? = null
    var attributionConfig: AttributionConfig? = null
    var shareDisplayMode: ShareDisplayMode = ShareDisplayMode.BOTH
    var isVenueBackButtonVisible = false
    var navigationRoadSnapStrength: Double? = null
    var eventModuleTitle: StringsWithLanguage? = null
    var eventOverviewTitle: StringsWithLanguage? = null
    var buildingSectionTitle: StringsWithLanguage? = null
    var maximumRoutePlanningDistance: Double? = null
    /**
     * Unlike the other StringsWithLanguage settings, this one is non-null and starts at
     * defaultPhDisplayName.
     */
    var publicHolidayDisplayName: StringsWithLanguage = defaultPhDisplayName
    var toolTipsConfig: ToolTipsConfig? = null
    var firebaseIntegrationConfig: FirebaseConfig? = null
    var globalFilterModes: List<GlobalFilterMode>? = null
    var globalFilterTagIds: List<String>? = null
    var isShoplusButtonVisible = true
    var gpsModeDisplayName: StringsWithLanguage? = null
    var closeButtonTitle: StringsWithLanguage? = null
    var settingsLanguageOptions: List<Language>? = null
    var venueDefaultSharedFloorIds: List<String>? = null
    var sharedFloorsUnifiedNames: List<SharedFloorsUnifiedName>? = null
    var venueAnchorPoiConfigs: List<VenueAnchorPoiConfig>? = null
    var isLegalLinksVisible = true
    var sendLogButtonTitle: StringsWithLanguage? = null
    var filterChipsConfig: FilterChipsConfig? = null

    /**
     * Each call creates a new DIConfig from the current property values, so the builder can be
     * changed and built again. Every argument is passed by name, so the order here need not match
     * the declaration order.
     */
    fun build() = DIConfig(
        language = language,
        mapBoundsRestriction = mapBoundsRestriction,
        initialBounds = initialBounds,
        mapStyle = mapStyle,
        colors = colors,
        appearanceMode = appearanceMode,
        shapes = shapes,
        fixedDisplayCategories = fixedDisplayCategories,
        poiDetailSections = poiDetailSections,
        recommendedCategories = recommendedCategories,
        recommendedPoiIds = recommendedPoiIds,
        initialMapBearing = initialMapBearing,
        materialResourcePath = materialResourcePath,
        venueHighlightedShopTitle = venueHighlightedShopTitle,
        poiSorting = poiSorting,
        floorSelectorCategories = floorSelectorCategories,
        isBuildingListVisible = isBuildingListVisible,
        noRouteAvailableTitle = noRouteAvailableTitle,
        noRouteAvailableMessage = noRouteAvailableMessage,
        navigationModes = navigationModes,
        publicTransportModes = publicTransportModes,
        categoryListConfig = categoryListConfig,
        copyrightConfig = copyrightConfig,
        attributionConfig = attributionConfig,
        shareDisplayMode = shareDisplayMode,
        isVenueBackButtonVisible = isVenueBackButtonVisible,
        navigationRoadSnapStrength = navigationRoadSnapStrength,
        eventModuleTitle = eventModuleTitle,
        eventOverviewTitle = eventOverviewTitle,
        buildingSectionTitle = buildingSectionTitle,
        maximumRoutePlanningDistance = maximumRoutePlanningDistance,
        publicHolidayDisplayName = publicHolidayDisplayName,
        toolTipsConfig = toolTipsConfig,
        firebaseIntegrationConfig = firebaseIntegrationConfig,
        globalFilterModes = globalFilterModes,
        globalFilterTagIds = globalFilterTagIds,
        isShoplusButtonVisible = isShoplusButtonVisible,
        gpsModeDisplayName = gpsModeDisplayName,
        closeButtonTitle = closeButtonTitle,
        settingsLanguageOptions = settingsLanguageOptions,
        venueDefaultSharedFloorIds = venueDefaultSharedFloorIds,
        sharedFloorsUnifiedNames = sharedFloorsUnifiedNames,
        venueAnchorPoiConfigs = venueAnchorPoiConfigs,
        isLegalLinksVisible = isLegalLinksVisible,
        sendLogButtonTitle = sendLogButtonTitle,
        filterChipsConfig = filterChipsConfig,
    )
}
