/*
 * Converts Venue and Poi models into VenueInfo and PoiInfo for a chosen Language. Each mapper
 * first reduces the Language to a LanguageOption, and SystemLanguage is resolved by
 * detectLanguageOption from the JVM default locale's tag. It then reads the matching localized
 * field and falls back to the default field. When that is missing too, it uses an empty string or
 * zero values, so the result objects are never built from null text or coordinates.
 */
package com.bramerel.dropin.uicore.ext

import com.bramerel.dropin.uicore.api.Language
import com.bramerel.dropin.uicore.api.model.Bounds
import com.bramerel.dropin.uicore.api.model.BuildingInfo
import com.bramerel.dropin.uicore.api.model.Coordinate
import com.bramerel.dropin.uicore.api.model.PoiInfo
import com.bramerel.dropin.uicore.api.model.VenueInfo
import com.bramerel.dropin.uicore.model.LanguageOption
import com.bramerel.dropin.uicore.model.Poi
import com.bramerel.dropin.uicore.model.Venue
import java.util.Locale

fun Venue.toVenueInfo(language: Language): VenueInfo {
    val languageOption = when (language) {
        Language.SystemLanguage -> detectLanguageOption()
        Language.English -> LanguageOption.EN
        Language.Japanese -> LanguageOption.JA
        Language.Korean -> LanguageOption.KO
        Language.Arabic -> LanguageOption.AR
        Language.SimplifiedChinese -> LanguageOption.ZH_HANS
        Language.TraditionalChinese -> LanguageOption.ZH_HANT
        Language.TraditionalChineseTW -> LanguageOption.ZH_HANT_TW
        // Hong Kong maps to the generic ZH_HANT option, while Taiwan has its own ZH_HANT_TW.
        Language.TraditionalChineseHK -> LanguageOption.ZH_HANT
    }
    
    // A null localized name falls back to name.default, then to "". For example, Japanese with
    // name.ja null and name.default "Mall" gives "Mall".
    val venueName = when (languageOption) {
        LanguageOption.DEFAULT -> name?.default
        LanguageOption.EN -> name?.en
        LanguageOption.JA -> name?.ja
        LanguageOption.KO -> name?.ko
        LanguageOption.AR -> name?.ar
        LanguageOption.ZH_HANS -> name?.zhHans
        LanguageOption.ZH_HANT -> name?.zhHant
        LanguageOption.ZH_HANT_TW -> name?.zhHantTW
    } ?: name?.default ?: ""

    val id = this.id
    // Uses the same fallback for the address object, but the result stays null when no default
    // exists, so the formatting below is skipped and "" is used.
    val addresses = when (languageOption) {
        LanguageOption.DEFAULT -> address?.default
        LanguageOption.EN -> address?.en
        LanguageOption.JA -> address?.ja
        LanguageOption.KO -> address?.ko
        LanguageOption.AR -> address?.ar
        LanguageOption.ZH_HANS -> address?.zhHans
        LanguageOption.ZH_HANT -> address?.zhHant
        LanguageOption.ZH_HANT_TW -> address?.zhHantTW
    } ?: address?.default
    // Formats as house number, a space, then street. For example, housenumber 12 and street "Main
    // St" give "12 Main St".
    val address = addresses?.let { "${it.housenumber} ${it.street}" } ?: ""
    // A missing bbox becomes all-zero Bounds rather than null, with arguments in the order maxLat,
    // maxLon, minLat, minLon.
    val bounds = bbox?.let { Bounds(it.maxLat, it.maxLon, it.minLat, it.minLon) } ?: Bounds(0.0,0.0,0.0,0.0)
    // Each building reuses the venue's languageOption and the same name and address fallbacks. A
    // null building list becomes an empty list.
    val buildings = this.buildings?.map {
        val bId = it.id
        val bName = when (languageOption) {
            LanguageOption.DEFAULT -> it.name?.default
            LanguageOption.EN -> it.name?.en
            LanguageOption.JA -> it.name?.ja
            LanguageOption.KO -> it.name?.ko
            LanguageOption.AR -> it.name?.ar
            LanguageOption.ZH_HANS -> it.name?.zhHans
            LanguageOption.ZH_HANT -> it.name?.zhHant
            LanguageOption.ZH_HANT_TW -> it.name?.zhHantTW
        } ?: it.name?.default ?: ""
        
        val bAddrs = when (languageOption) {
            LanguageOption.DEFAULT -> it.address?.default
            LanguageOption.EN -> it.address?.en
            LanguageOption.JA -> it.address?.ja
            LanguageOption.KO -> it.address?.ko
            LanguageOption.AR -> it.address?.ar
            LanguageOption.ZH_HANS -> it.address?.zhHans
            LanguageOption.ZH_HANT -> it.address?.zhHant
            LanguageOption.ZH_HANT_TW -> it.address?.zhHantTW
        } ?: it.address?.default
        val bAddr = bAddrs?.let { a -> "${a.housenumber} ${a.street}" }

        // The venue's id goes in as the second argument, which ties each BuildingInfo to its
        // parent venue.
        BuildingInfo(bId, id, bName, bAddr ?: "")
    } ?: emptyList()

    return VenueInfo(
        venueName,
        id,
        address,
        bounds,
        buildings
    )
}

fun Poi.toPoiInfo(language: Language): PoiInfo {
    val languageOption = when (language) {
        Language.SystemLanguage -> detectLanguageOption()
        Language.English -> LanguageOption.EN
        Language.Japanese -> LanguageOption.JA
        Language.Korean -> LanguageOption.KO
        Language.Arabic -> LanguageOption.AR
        Language.SimplifiedChinese -> LanguageOption.ZH_HANS
        Language.TraditionalChinese -> LanguageOption.ZH_HANT
        Language.TraditionalChineseTW -> LanguageOption.ZH_HANT_TW
        Language.TraditionalChineseHK -> LanguageOption.ZH_HANT
    }
    
    val name = getNameWithLocale(languageOption)

    return PoiInfo(
        poiId,
        name,
        buildingId,
        venueId,
        floor,
        floorId,
        location.let { Coordinate(it?.lat ?: 0.0, it?.lon ?: 0.0) },
        sharedFloorId,
        getSharedFloorNameWithLocale(languageOption)
    )
}

fun detectLanguageOption(): LanguageOption {
    // Lowercasing with Locale.ROOT keeps the prefix checks independent of the current locale. For
    // example, "zh-Hant-TW" becomes "zh-hant-tw".
    val raw = getSystemLanguageTag().lowercase(Locale.ROOT)
    // Normalize a few Android tags
    return when {
        raw.startsWith("en") -> LanguageOption.EN
        raw.startsWith("ja") -> LanguageOption.JA
        raw.startsWith("ko") -> LanguageOption.KO
        raw.startsWith("ar") -> LanguageOption.AR
        // Order matters here: "zh-hant-tw" must be tested before "zh-hant", or Taiwan tags would
        // resolve to ZH_HANT. The script and region forms also come before the bare "zh" case.
        raw.startsWith("zh-hant-tw") -> LanguageOption.ZH_HANT_TW
        raw.startsWith("zh-hant") || raw.startsWith("zh-hk") || raw.startsWith("zh-mo") -> LanguageOption.ZH_HANT
        raw.startsWith("zh-hans") || raw.startsWith("zh-cn") || raw.startsWith("zh-sg") -> LanguageOption.ZH_HANS
        // This branch is reached by Chinese tags that none of the checks above match. The region
        // is the text after "zh-", so "zh-tw" gives "tw" and then ZH_HANT_TW, while a bare "zh"
        // gives "" and falls through to ZH_HANS.
        raw.startsWith("zh") -> {
            // Plain "zh" -> choose simplified vs traditional by region if present
            val region = raw.substringAfter("zh-", "")
            when {
                region.startsWith("cn") || region.startsWith("sg") -> LanguageOption.ZH_HANS
                region.startsWith("tw") -> LanguageOption.ZH_HANT_TW
                region.startsWith("hk") || region.startsWith("mo") -> LanguageOption.ZH_HANT
                else -> LanguageOption.ZH_HANS // default Chinese to simplified
            }
        }
        else -> LanguageOption.DEFAULT
    }
}
