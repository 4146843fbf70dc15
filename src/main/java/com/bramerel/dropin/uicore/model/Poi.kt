/*
 * Holds a point of interest and its nested value types, decoded and encoded with
 * kotlinx.serialization. Only id, poiId and venueId have no default, so input that lacks them
 * fails to decode. buildingId defaults to an empty string and every other field defaults to null,
 * so those keys may be left out. The two locale getters pick a string from a StringWithLocale for
 * a LanguageOption, falling back to its default entry and then to an empty string.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class Poi(
    val accessibilityDetail: AccessibilityDetail? = null,
    val buildingId: String = "",
    val businessStatus: BusinessStatus? = null,
    val category: List<String>? = null,
    val descriptions: StringWithLocale? = null,
    val floor: String? = null,
    val floorId: String? = null,
    val id: String,
    val location: Location? = null,
    val name: StringWithLocale? = null,
    val openingHours: String? = null,
    val osmRefId: Int? = null,
    val photos: List<Photo>? = null,
    val poiId: String,
    val totalPhotoCount: Int? = null,
    val distance: Double? = null,
    val phone: String? = null,
    val website: String? = null,
    val email: String? = null,
    val angle: Double? = null,
    val distanceSource: String? = null,
    val specialHours: List<SpecialHours>? = null,
    val serviceHours: List<ServiceHours>? = null,
    val keywords: String? = null,
    val siteCode: String? = null,
    val refPhotoId: String? = null,
    val venueId: String,
    val icon: String? = null,
    val sharedFloorId: String? = null,
    val sharedFloorNames: StringWithLocale? = null,
) {
    /**
     * Picks the name field matching the option, then falls back; for example JA with name.ja null
     * and name.default "Gate 3" gives "Gate 3", and a null name gives "". Because the when is used
     * as an expression without an else branch, a new LanguageOption constant will not compile
     * until a branch is added here.
     */
    fun getNameWithLocale(languageOption: LanguageOption): String {
        return when (languageOption) {
            LanguageOption.DEFAULT -> {
                name?.default
            }
            LanguageOption.EN -> {
                name?.en
            }
            LanguageOption.JA -> {
                name?.ja
            }
            LanguageOption.KO -> {
                name?.ko
            }
            LanguageOption.AR -> {
                name?.ar
            }
            LanguageOption.ZH_HANS -> {
                name?.zhHans
            }
            LanguageOption.ZH_HANT -> {
                name?.zhHant
            }
            LanguageOption.ZH_HANT_TW -> {
                name?.zhHantTW
            }
        } ?: name?.default ?: ""
    }

    /**
     * Uses the same selection and fallback as getNameWithLocale but reads sharedFloorNames, so
     * language handling changed in one should be mirrored in the other.
     */
    fun getSharedFloorNameWithLocale(languageOption: LanguageOption): String {
        return when (languageOption) {
            LanguageOption.DEFAULT -> {
                sharedFloorNames?.default
            }
            LanguageOption.EN -> {
                sharedFloorNames?.en
            }
            LanguageOption.JA -> {
                sharedFloorNames?.ja
            }
            LanguageOption.KO -> {
                sharedFloorNames?.ko
            }
            LanguageOption.AR -> {
                sharedFloorNames?.ar
            }
            LanguageOption.ZH_HANS -> {
                sharedFloorNames?.zhHans
            }
            LanguageOption.ZH_HANT -> {
                sharedFloorNames?.zhHant
            }
            LanguageOption.ZH_HANT_TW -> {
                sharedFloorNames?.zhHantTW
            }
        } ?: sharedFloorNames?.default ?: ""
    }

    /**
     * Serial keys follow the property names, so Location expects lat and lon while Coordinates
     * expects latitude and longitude; renaming either changes the expected input.
     */
    @Serializable
    data class Location(
        val lat: Double,
        val lon: Double,
    )

    /**
     * aspectRatio is the only required property, so a photo entry without it fails to decode.
     */
    @Serializable
    data class Photo(
        val aspectRatio: String,
        val captions: String? = null,
        val coordinates: Coordinates? = null,
        val dateAdded: String? = null,
        val id: String? = null,
        val photoBy: String? = null,
        val photoSizes: PhotoSizes? = null,
        val source: String? = null,
        val type: String? = null
    )

    @Serializable
    data class Coordinates(
        val latitude: Double,
        val longitude: Double
    )

    @Serializable
    data class PhotoSizes(
        val original: PhotoSize? = null,
        val large: PhotoSize? = null,
        val small: PhotoSize? = null
    )

    /**
     * Both pixel dimensions are required, while url may be absent.
     */
    @Serializable
    data class PhotoSize(
        val pixelHeight: Int,
        val pixelWidth: Int,
        val url: String? = null
    )

    @Serializable
    data class ServiceHours(
        val category: String? = null,
        val hours: String? = null,
        val phone: String? = null
    )

    @Serializable
    data class SpecialHours(
        val hours: String? = null,
        val startDate: String? = null,
        val endDate: String? = null,
        val description: String? = null,
    )

    @Serializable
    data class BusinessStatus(
        val closedDate: String? = null,
        val correctSiteCode: String? = null,
        val reopenDate: String? = null,
        val status: String? = null,
    )

    /**
     * Declares no properties, so it carries no data after decoding.
     */
    @Serializable
    class AccessibilityDetail
}
