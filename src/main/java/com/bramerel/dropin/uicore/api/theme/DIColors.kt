/*
 * Holds theme color settings as nullable strings that kotlinx.serialization can decode from and
 * encode to a keyed format such as JSON. Where a property has @SerialName, the serialized key
 * differs from the Kotlin name, so code and serialized data use two vocabularies. For example, the
 * key "primaryColor" fills brandPrimaryColor, while accentColor has no annotation and keeps its
 * own name as its key. The values are carried as given, with no parsing or checking of their
 * format here. The @Deprecated marks only cause compiler warnings where Kotlin code uses those
 * properties; those fields are still read and written during serialization.
 */
package com.bramerel.dropin.uicore.api.theme

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DIColors(
    @SerialName("primaryColor") val brandPrimaryColor: String? = null,
    val primaryContentColor: String? = null,
    @SerialName("secondaryColor") val brandSecondaryColor: String? = null,
    val secondaryContentColor: String? = null,
    val accentColor: String? = null,
    @Deprecated("The color will be removed before long.")
    val backgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("commonTextColor") val defaultTextColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("titleTextColor") val titleColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("subTitleTextColor") val subtitleColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("primaryDisableColor") val brandPrimaryDisabledColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("primaryDisableContentColor") val primaryDisabledContentColor: String? = null,
    @Deprecated("The color will be removed before long.")
    val primaryBorderColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("primaryDisableBorderColor") val primaryDisabledBorderColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("secondaryDisableColor") val brandSecondaryDisabledColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("secondaryDisableContentColor") val secondaryDisabledContentColor: String? = null,
    @Deprecated("The color will be removed before long.")
    val secondaryBorderColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("secondaryDisableBorderColor") val secondaryDisabledBorderColor: String? = null,
    @Deprecated("The color will be removed before long.")
    val searchButtonBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    val searchButtonContentColor: String? = null,
    @Deprecated("The color will be removed before long.") val searchButtonBorderColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("tagBgSelected") val selectedTagBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("tagBgUnSelected") val unselectedTagBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("tagTextSelected") val selectedTagTextColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("tagTextUnSelected") val unselectedTagTextColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("placeHolderColor") val inputPlaceholderColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("inputTextColor") val inputFieldTextColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("inputBgColor") val inputFieldBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("inputBorderColor") val inputFieldBorderColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("inputBorderFocusColor") val inputFieldFocusBorderColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("inputIconColor") val inputFieldIconColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("floorSelectorBgActive") val floorSelectorButtonBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("floorSelectorTextActive") val floorSelectorButtonTextColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("floorSelectorItemBg") val floorSelectorItemBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("floorSelectorItemBgActive") val activeFloorSelectorItemBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("floorSelectorItemText") val floorSelectorItemTextColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("locationMarker") val badgeColor: String? = null,
    @Deprecated("The color will be removed before long.") val buildingSelectorTextColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("openColor") val statusOpenColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("closeColor") val statusClosedColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("upcomingColor") val statusUpcomingColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("ongoingColor") val statusOngoingColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("dividerColor") val lineDividerColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("detailIconColor") val detailViewIconColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("routeIndoorLineColor") val indoorRouteLineColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("routeOutdoorLineColor") val outdoorRouteLineColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("routeDashLineColor") val dashedRouteLineColor: String? = null,
    @Deprecated("The color will be removed before long.") @SerialName("navigationQRCode") val navigationQrCodeColor: String? = null,
    @Deprecated("The color will be removed before long.") @SerialName("navigationCardSignIcon") val navigationCardMarkerIconColor: String? = null,
    @Deprecated("The color will be removed before long.") @SerialName("navigationCardStepBg") val navigationStepBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("navigationCardStepBgDone") val completedNavigationStepBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("navigationCardStepBgActive") val activeNavigationStepBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.") @SerialName("floorSelectorGradient") val floorSelectorBackgroundGradient: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("link") val linkTextColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("horizontalDivider") val horizontalLineDividerColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("loadingMarkerBg") val loadingMarkerBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("loadingTurnBg") val loadingTurnBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("shareButtonIcon") val shareButtonIconColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("shareButtonBg") val shareButtonBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("shareButtonBorder") val shareButtonBorderColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("sharePluginListButtonBg") val shareListButtonBackgroundColor: String? = null,
    @Deprecated("The color will be removed before long.")
    @SerialName("isImageBackgroundColorRevert") val shouldRevertImageBackgroundColor: Boolean = false,
    @Deprecated("The color will be removed before long.") val landingCardTextColor: String? = null,
)
