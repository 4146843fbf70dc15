/*
 * Converts the public drop-in configuration and language choices into the string-heavy internal
 * config that toJson serializes, and decodes JSON payloads from JS message maps into info models.
 * DIConfig.toInternalConfig resolves the language through the two toCode mappers, checks and
 * sanitizes filter chips, caps list sizes and turns booleans and numbers into strings. Each KVMap
 * reader looks up one fixed key and decodes it on its own, with no shared state.
 */
package com.bramerel.dropin.uicore.model

import com.bramerel.dropin.uicore.api.DIConfig
import com.bramerel.dropin.uicore.api.InternalDIConfig
import com.bramerel.dropin.uicore.api.Language
import com.bramerel.dropin.uicore.api.ToolTipsConfig
import com.bramerel.dropin.uicore.api.VenueAnchorPoiConfig
import com.bramerel.dropin.uicore.api.model.BuildingInfo
import com.bramerel.dropin.uicore.api.model.EventInfo
import com.bramerel.dropin.uicore.api.model.LocationInfo
import com.bramerel.dropin.uicore.api.model.PoiInfo
import com.bramerel.dropin.uicore.api.model.VenueInfo
import com.bramerel.dropin.uicore.api.model.base64Encode
import com.bramerel.dropin.uicore.ext.detectLanguageOption
import com.bramerel.dropin.uicore.js.JsMessage
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * SystemLanguage defers to the detected LanguageOption, so its code comes from the second mapper.
 * TraditionalChinese and TraditionalChineseHK both yield "zh-Hant".
 */
fun Language.toCode(): String = when (this) {
    Language.SystemLanguage -> detectLanguageOption().toCode()
    Language.English -> "en"
    Language.Japanese -> "ja"
    Language.Korean ->"ko"
    Language.Arabic -> "ar"
    Language.SimplifiedChinese -> "zh-Hans"
    Language.TraditionalChinese, Language.TraditionalChineseHK -> "zh-Hant"
    Language.TraditionalChineseTW -> "zh-Hant-TW"
}

fun LanguageOption.toCode(): String = when (this) {
    // DEFAULT and EN both produce "en", so they collapse into one entry once codes are put into a
    // set.
    LanguageOption.DEFAULT -> "en"
    LanguageOption.EN -> "en"
    LanguageOption.JA -> "ja"
    LanguageOption.KO -> "ko"
    LanguageOption.AR -> "ar"
    LanguageOption.ZH_HANT -> "zh-Hant"
    LanguageOption.ZH_HANT_TW -> "zh-Hant-TW"
    LanguageOption.ZH_HANS -> "zh-Hans"
}

/**
 * Returns a new ToolTipsConfig that copies isEnabled, title and content unchanged and passes only
 * htmlContent through base64Encode. A null htmlContent stays null.
 */
fun ToolTipsConfig.encryptedHtmlContent(): ToolTipsConfig {
    return ToolTipsConfig(
        isEnabled = isEnabled,
        title = title,
        content = content,
        htmlContent = htmlContent?.base64Encode(),
    )
}

fun DIConfig.toInternalConfig(): InternalDIConfig {
    // Prefer the system language when it is among the configured language options
    val language = when (language) {
        // Example: options [JA, KO] with a detected English system give supported {"ja","ko"}.
        // Because "en" is absent, "ja", the first inserted code, is chosen. With null or empty
        // options, supported is empty and the system code is used.
        Language.SystemLanguage -> {
            val supported = settingsLanguageOptions
                ?.map { it.toCode() }
                ?.toSet()
                .orEmpty()

            val system = detectLanguageOption()
                .toCode()

            if (system in supported) system else supported.firstOrNull() ?: system
        }
        else -> this.language.toCode()
    }

    // This call is made only for its checks and logging, and its result is discarded. The value
    // passed on is built separately by sanitize() below.
    filterChipsConfig?.validateAndLog()

    // Booleans and numbers are passed as toString() text, so true becomes "true", while nullable
    // numbers stay null. Lists are capped at 10 shared floor ids, 10 unified-name entries and 10
    // anchor configs with up to 20 poi ids each. Because associate keeps the last value for a
    // repeated venueId, the name map can hold fewer keys. A null globalFilterModes becomes an
    // empty list, but a null settingsLanguageOptions stays null.
    return InternalDIConfig(
        language = language,
        restrictBounds = mapBoundsRestriction,
        initialBounds = initialBounds,
        mapStyle = mapStyle,
        colors = colors,
        appearanceMode = appearanceMode,
        shapes = shapes,
        permanentlyDisplayedCategory = fixedDisplayCategories,
        poiDetailInfo = poiDetailSections.map { it.name },
        recommendCategories = recommendedCategories,
        recommendPoiIds = recommendedPoiIds,
        initialMapBearing = initialMapBearing.toString(),
        materialPath = materialResourcePath,
        venueHighLightShopTitle = venueHighlightedShopTitle,
        poiSort = poiSorting.name,
        floorSelectorCategories = floorSelectorCategories,
        buildingListDisplay = isBuildingListVisible.toString(),
        noRouteTitle = noRouteAvailableTitle,
        noRouteContent = noRouteAvailableMessage,
        navigationModes = navigationModes.map { it.rawValue() },
        publicTransportModes = publicTransportModes.map { it.rawValue() },
        categoryListConfig = categoryListConfig,
        copyrightConfig = copyrightConfig,
        attributionConfig = attributionConfig,
        showVenueBackButton = isVenueBackButtonVisible.toString(),
        roadSnap = navigationRoadSnapStrength?.toString(),
        eventModuleTitle = eventModuleTitle,
        eventOverviewTitle = eventOverviewTitle,
        buildingTitle = buildingSectionTitle,
        maximumRouteDistance = maximumRoutePlanningDistance?.toString(),
        phDisplayName = publicHolidayDisplayName,
        toolTips = toolTipsConfig?.encryptedHtmlContent(),
        firebaseConfig = firebaseIntegrationConfig,
        shareDisplayMode = shareDisplayMode,
        globalFilterModes = globalFilterModes?.map { it.rawValue() } ?: emptyList(),
        globalFilterTagIds = globalFilterTagIds,
        isShoplusButtonVisible = isShoplusButtonVisible.toString(),
        gpsModeDisplayName = gpsModeDisplayName,
        closeButtonTitle = closeButtonTitle,
        settingsLanguageOptions = settingsLanguageOptions?.map { it.toCode() },
        venueDefaultSharedFloorIds = venueDefaultSharedFloorIds?.take(10),
        sharedFloorsUnifiedNames = sharedFloorsUnifiedNames?.take(10)
            ?.associate { it.venueId to it.unifiedName },
        venueAnchorPoiConfig = venueAnchorPoiConfigs?.take(10)
            ?.map { config ->
                VenueAnchorPoiConfig(
                    venueId = config.venueId,
                    poiIds = config.poiIds.take(20)
                )
            },
        isLegalLinksVisible = isLegalLinksVisible.toString(),
        sendLogButtonTitle = sendLogButtonTitle,
        filterChips = filterChipsConfig?.sanitize(),
    )
}

/**
 * Serializes every field set by toInternalConfig with the default Json instance.
 */
fun InternalDIConfig.toJson(): String {
    return Json.encodeToString(this)
}

/**
 * The result is null when the key is absent or the stored JSON is null. Malformed
 * JSON makes decodeFromString throw. The other readers below follow the same rules for their own
 * keys.
 */
fun JsMessage.KVMap.toPoiInfo(): PoiInfo? {
    return data["poi.info"]?.let {
        Json.decodeFromString<PoiInfo?>(it)
    }
}

/**
 * Reads only the "share.location.info" key and decodes it as a LocationInfo.
 */
fun JsMessage.KVMap.toShareLocationInfoAndUrl(): LocationInfo? {
    return data["share.location.info"]?.let {
        Json.decodeFromString<LocationInfo?>(it)
    }
}

fun JsMessage.KVMap.toEventInfo(): EventInfo? {
    return data["event.info"]?.let {
        Json.decodeFromString<EventInfo?>(it)
    }
}

fun JsMessage.KVMap.toVenueInfo(): VenueInfo? {
    return data["venue.info"]?.let {
        Json.decodeFromString<VenueInfo?>(it)
    }
}

fun JsMessage.KVMap.toBuildingInfo(): BuildingInfo? {
    return data["building.info"]?.let {
        Json.decodeFromString<BuildingInfo?>(it)
    }
}
