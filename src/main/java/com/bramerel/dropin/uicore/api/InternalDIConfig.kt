/*
 * Holds the drop-in UI's settings as one value that kotlinx.serialization can encode and decode.
 * Every property except initialBounds is read-only, so initialBounds is the only field that can be
 * reassigned on an existing instance. Switches such as showVenueBackButton, isShoplusButtonVisible
 * and isLegalLinksVisible are stored as strings rather than booleans, so readers must interpret
 * their text. Localized texts use StringsWithLanguage.
 */
package com.bramerel.dropin.uicore.api

import com.bramerel.dropin.uicore.api.model.Bounds
import com.bramerel.dropin.uicore.api.model.StringsWithLanguage
import com.bramerel.dropin.uicore.api.theme.DIColors
import com.bramerel.dropin.uicore.api.theme.DIShapes
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is absent, nullable ones included,
 * unless the Json format treats missing nullable keys as null. Each nested type, such as Bounds or
 * DIColors, must itself be serializable for this annotation to compile.
 */
@Serializable
data class InternalDIConfig(
    val language: String,
    val restrictBounds: Bounds?,
    var initialBounds: Bounds?,
    val mapStyle: String,
    val colors: DIColors?,
    val appearanceMode: AppearanceMode,
    val shapes: DIShapes,
    val permanentlyDisplayedCategory: List<String>?,
    val poiDetailInfo: List<String>,
    val recommendCategories: List<String>?,
    val recommendPoiIds: List<String>?,
    val initialMapBearing: String,
    val materialPath: String,
    val venueHighLightShopTitle: StringsWithLanguage?,
    val poiSort: String,
    val floorSelectorCategories: List<String>?,
    val buildingListDisplay: String,
    val noRouteTitle: StringsWithLanguage?,
    val noRouteContent: StringsWithLanguage?,
    val navigationModes: List<String>,
    val publicTransportModes: List<String>,
    val categoryListConfig: List<String>?,
    val copyrightConfig: CopyrightConfig?,
    val attributionConfig: AttributionConfig?,
    val showVenueBackButton: String,
    val roadSnap: String?,
    val eventModuleTitle: StringsWithLanguage?,
    val eventOverviewTitle: StringsWithLanguage?,
    val buildingTitle: StringsWithLanguage?,
    val maximumRouteDistance: String?,
    val phDisplayName: StringsWithLanguage,
    val toolTips: ToolTipsConfig?,
    val firebaseConfig: FirebaseConfig?,
    val shareDisplayMode: ShareDisplayMode,
    val globalFilterModes: List<String>,
    val globalFilterTagIds: List<String>?,
    val isShoplusButtonVisible: String,
    val gpsModeDisplayName: StringsWithLanguage?,
    val closeButtonTitle: StringsWithLanguage?,
    val settingsLanguageOptions: List<String>?,
    val venueDefaultSharedFloorIds: List<String>?,
    val sharedFloorsUnifiedNames: Map<String, StringsWithLanguage>?,
    val venueAnchorPoiConfig: List<VenueAnchorPoiConfig>?,
    val isLegalLinksVisible: String,
    val sendLogButtonTitle: StringsWithLanguage?,
    val filterChips: FilterChipsConfig?
)
