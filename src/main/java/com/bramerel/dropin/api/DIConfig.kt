package com.bramerel.dropin.api

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.StringsWithLanguage
import com.bramerel.dropin.core.ui.theme.DropInColors
import com.bramerel.dropin.core.ui.theme.DropInShapes
import com.bramerel.dropin.core.ui.theme.DropInTextStyles

/**
 * The configurations of DropInUI
 *
 * @param restrictBounds If bounds instance is provided, the specified building id will only belong to the area when defined.
 * @param mapStyle The map style of the background, you can provide your local default style or URL to customize your map.
 * @param colors The colors of the components that DropInUI provided.
 * @param textStyles The text styles of the components that DropInUI provided.
 * @param shapes The shape styles of the components that DropInUI provided.
 * @param permanentlyDisplayedCategory The POIs that fall under the category will be permanently shown on the map,
 * if this param is null, all POIs will be permanently shown on the map.
 * @param poiDetailInfos The fields will be displayed in PoiDetail page.
 * @param recommendCategories Show POIs nearby the category in Search page.
 * @param recommendPois If this param is specify, show this POIs firstly in Search page. If this is null or you want more POIs, we will show POIs that fall under recommend categories.
 * @param initialMapBearing The initial bearing(counter-clockwise) of the map.
 * @param materialPath The path of the DropInUI materials, means the Android APK assets path which you place the materials files in.
 * @param venueHighLightShopTitle Customize the shop list title of venue page.
 * @param poiOrder Order rule to decide POIs' order under categories.
 * @param language The Language of the DropInUI displayed.
 * @param floorSelectorCategories The Categories will display all POIs no matter where the user in different floor.
 * @param buildingListDisplay Whether to display the building list on the right. If it is not displayed, you can search or select the building by yourself to go to the venue page.
 * @param noRouteTitle Replaces the default string as the title in the no route alert dialog.
 * @param noRouteContent Replaces the default string as the content in the no route alert dialog.
 * @param navigationModes Sets the display order of navigation modes, default is Foot, LiftOnly, Escalator and PublicTransport. Must not be empty.
 * @param categoryListConfig Displays a list of categories beneath the location search bar and handles the search action.
 * @param copyRightConfig Customizes the copyright section in the bottom right corner of the map.
 * @param shareButtonDisplay Whether owns a share button or not.
 * @param showVenueBackIcon Whether to open the back button for the Search page when the welcome page is shown.
 * @param floorSelect Set the mode of the floor selector to display POIs in the venue or building.
 * @param textureMode True for texture mode rendering and false for vector mode. The default value is false.
 * @param roadSnap The properties define whether to snap markers to the road(mean route network).
 * @param showSelectedBuildingBorder The properties define if the selected building has a border.
 * @param evenTitle Define the title for the events, String value supported.
 * @param eventDescriptionTitle Define the title for the event's description, String value supported.
 * @param eventContactTitle Define the title for the event's contact, String value supported
 * @param buildingTitle You can customize titles for each language, which is applied on a search page and nearby drawer.
 * @param projectConfig Determine the project to be used during the rendering process.
 * @param maximumRouteDistance Define the maximum search range for routing, null means no limit is set.
 * @param phDisplayName Define the display name of custom placeholder of POI Icon.
 * @param showShoplusButton Set the display mode of shop plus button.
 * @param showOneMap Set the display mode of the oneMap logo image.
 * @param toolTipsConfig Settings for the toolTips.
 *
 */
data class DIConfig(
    val restrictBounds: Bounds? = null,
    val mapStyle: String = "drop_in_ui_v2",
    val colors: DropInColors = DropInColors(),
    val textStyles: DropInTextStyles = DropInTextStyles(),
    val shapes: DropInShapes = DropInShapes(),
    val permanentlyDisplayedCategory: List<String>? = null,
    val poiDetailInfos: List<PoiDetailInfo> = PoiDetailInfo.defaultPoiDetailInfos,
    val recommendCategories: List<String>? = null,
    val recommendPois: List<String>? = null,
    val initialMapBearing: Double = 0.0,
    val materialPath: String = "default",
    val venueHighLightShopTitle: StringsWithLanguage? = null,
    val poiOrder: PoiOrder = PoiOrder.OrderByDistance(),
    val language: Language = Language.SystemLanguage,
    val floorSelectorCategories: List<String>? = null,
    val buildingListDisplay: Boolean = true,
    val noRouteTitle: StringsWithLanguage? = null,
    val noRouteContent: StringsWithLanguage? = null,
    val navigationModes: List<NavigationMode> = listOf(
        NavigationMode.getFootInstance(),
        NavigationMode.getLiftOnlyInstance(),
        NavigationMode.getEscalatorInstance(),
        NavigationMode.getPublicTransportInstance(),
    ),
    val categoryListConfig: List<CategoryConfig> = defaultDisplayCategories,
    val copyRightConfig: CopyrightConfig = CopyrightConfig(),
    val shareButtonDisplay: Boolean = true,
    val showVenueBackIcon: Boolean = false,
    val floorSelect: FloorSelect = FloorSelect.Building,
    val textureMode: Boolean = false,
    val roadSnap: Double? = null,
    val showSelectedBuildingBorder: Boolean = true,
    val evenTitle: StringsWithLanguage? = null,
    val eventDescriptionTitle: StringsWithLanguage? = null,
    val eventContactTitle: StringsWithLanguage? = null,
    val buildingTitle: StringsWithLanguage? = null,
    val projectConfig: ProjectConfig? = null,
    val maximumRouteDistance: Double? = null,
    val phDisplayName: StringsWithLanguage = defaultPhDisplayName,
    val showShoplusButton: Boolean = false,
    val showOneMap: Boolean = false,
    val toolTipsConfig: ToolTipsConfig? = null
) {
    // Runs on every construction, including copy(), so an invalid config can never exist. A failed
    // check throws IllegalStateException with a message naming the field.
    init {
        checkParams(
            permanentlyDisplayedCategory,
            recommendCategories,
            recommendPois,
            floorSelectorCategories,
            categoryListConfig,
            navigationModes
        )
    }

    // Photos and Description are removed here, and the rest keep the caller's order. For example,
    // listOf(Photos, Address, Phone) gives listOf(Address, Phone).
    internal val poiDetails: List<PoiDetailInfo> = poiDetailInfos.filterNot {
        it is PoiDetailInfo.Description || it is PoiDetailInfo.Photos
    }

    // False when poiDetailInfos is empty or holds only Photos and/or Description. For example,
    // listOf(Photos, Description) filters down to an empty list, so this is false.
    internal val showPoiDetail: Boolean = poiDetails.isNotEmpty()

    sealed class PoiDetailInfo {
        object Photos : PoiDetailInfo()

        object Description : PoiDetailInfo()

        object Address : PoiDetailInfo()

        object OpeningHours : PoiDetailInfo()

        object Phone : PoiDetailInfo()

        object Website : PoiDetailInfo()

        object SpecialHours : PoiDetailInfo()

        object ServiceHours : PoiDetailInfo()

        object BusinessStatus : PoiDetailInfo()

        object Email : PoiDetailInfo()

        companion object {
            /**
             * Photos and Description are listed here but are always filtered out of poiDetails.
             */
            val defaultPoiDetailInfos: List<PoiDetailInfo> = listOf(
                Photos, Description, Address,
                OpeningHours, Phone, Website,
                SpecialHours, ServiceHours,
                BusinessStatus, Email
            )
        }
    }

    // With no arguments, OrderByDistance uses a distance of 1000.
    sealed interface PoiOrder {
        object OrderByAlphabet : PoiOrder

        /**
         * @param distance Show near POIs in the range of the distance.
         */
        class OrderByDistance(val distance: Int = 1000) : PoiOrder
    }

    /**
     * @param alpha The opacity of the copy right logo.
     * @param imageRes The resource ID of the image, default is bramerel copyright logo.
     * @param imageWidth The width of the copyright logo, default is 87.
     * @param imageHeight The height of the copyright logo, default is 22.
     */
    class CopyrightConfig(
        val alpha: Float = 1.0f,
        @DrawableRes
        val imageRes: Int = R.drawable.bramerel_copyright,
        val imageWidth: Int = 87,
        val imageHeight: Int = 22
    )

    /**
     * @param category Indicates the category of POIs which will be displayed when user click on the list item.
     * @param include The category name contained and show when clicking on the list item.
     * @param exclude The category name filter and hide when clicking on the list item.
     */
    class CategoryConfig(val category: String, val include: List<String>? = null, val exclude: List<String>? = null)

    /**
     * @param name Determines whether to apply the styling project and jsonData during the rendering process,
     * use public project if null.
     */
    class ProjectConfig(val name: String? = null)

    // Marks the type as stable for Compose, so an unchanged value does not trigger recomposition.
    @Immutable
    enum class Language {
        SystemLanguage,
        English,
        TraditionalChineseHK,
        TraditionalChineseTW,
        SimplifiedChinese,
        Japanese
    }

    // The private constructor means instances come only from the factories below, so each mode
    // keeps its paired icon and name unless the caller overrides them.
    class NavigationMode private constructor(@DrawableRes internal val icon: Int, internal val name: StringsWithLanguage, internal val mode: Mode) {
        enum class Mode {
            FOOT, WHEELCHAIR, LIFTONLY, PUBLIC_TRANSPORT, ESCALATOR
        }

        companion object {
            /**
             * A default argument is evaluated on every call, so each instance gets its own
             * StringsWithLanguage linked to the string resource.
             */
            fun getFootInstance(@DrawableRes icon: Int = R.drawable.icon_foot, name: StringsWithLanguage = StringsWithLanguage(null).apply {
                setLinkedStringRes(R.string.vehicle_foot)
            }) = NavigationMode(icon, name, Mode.FOOT)

            /**
             * The wheelchair mode is not in the default navigationModes list, so it must be added
             * explicitly.
             */
            fun getWheelChairInstance(@DrawableRes icon: Int = R.drawable.icon_assessibility_detail, name: StringsWithLanguage = StringsWithLanguage(null).apply {
                setLinkedStringRes(R.string.vehicle_wheelchair)
            }
            ) = NavigationMode(icon, name, Mode.WHEELCHAIR)

            fun getLiftOnlyInstance(@DrawableRes icon: Int = R.drawable.icon_accessibility, name: StringsWithLanguage = StringsWithLanguage(null).apply {
                setLinkedStringRes(R.string.vehicle_accessibility)
            }
            ) = NavigationMode(icon, name, Mode.LIFTONLY)

            fun getPublicTransportInstance(@DrawableRes icon: Int = R.drawable.icon_public_transport, name: StringsWithLanguage = StringsWithLanguage(null).apply {
                setLinkedStringRes(R.string.vehicle_public_trans)
            }
            ) = NavigationMode(icon, name, Mode.PUBLIC_TRANSPORT)

            fun getEscalatorInstance(@DrawableRes icon: Int = R.drawable.icon_escalator, name: StringsWithLanguage = StringsWithLanguage(null).apply {
                setLinkedStringRes(R.string.vehicle_escalator)
            }
            ) = NavigationMode(icon, name, Mode.ESCALATOR)
        }
    }

    /**
     * @param title Title for the toolTips.
     * @param subTitle SubTitle for the toolTips.
     */
    data class ToolTipsConfig(val isEnabled: Boolean = false, val title: StringsWithLanguage?, val subTitle: StringsWithLanguage?)

    // Marked @Immutable for Compose, like Language. Building is the default in DIConfig.
    @Immutable
    enum class FloorSelect {
        Building, Venue
    }

    // Validates the constructor arguments passed in from init, not the class properties. Each
    // failure throws IllegalStateException from check.
    private fun checkParams(
        permanentlyDisplayedCategory: List<String>?,
        recommendCategories: List<String>?,
        recommendPois: List<String>?,
        floorSelectorCategories: List<String>?,
        categoryListConfig: List<DIConfig.CategoryConfig>,
        navigationModes: List<DIConfig.NavigationMode>,
    ) {
        // This is the only list that must hold at least one item. An empty navigationModes throws.
        check(navigationModes.isNotEmpty()) {
            "navigationModes can not be empty!"
        }
        // A null list skips the check, and an empty list passes because all() is true on no items.
        // isNotBlank() also rejects strings made only of whitespace, such as " ".
        permanentlyDisplayedCategory?.let {
            check(it.all { category -> category.isNotBlank() }) {
                "permanentlyDisplayedCategory can not be blank!"
            }
        }
        // Same rule as above: null or empty passes, and any blank entry throws.
        recommendCategories?.let {
            check(it.all { category -> category.isNotBlank() }) {
                "recommendCategory can not be blank!"
            }
        }
        // Only blankness is checked here, so duplicate or unknown POI ids pass.
        recommendPois?.let {
            check(it.all { poiId -> poiId.isNotBlank() }) {
                "recommendPoi can not be blank!"
            }
        }
        floorSelectorCategories?.let {
            check(it.all { category -> category.isNotBlank() }) {
                "floorSelectorCategory can not be blank!"
            }
        }
        // An empty list passes. Only each item's category is checked, and the include and exclude
        // lists are never validated.
        if (categoryListConfig.isNotEmpty()) {
            check(categoryListConfig.all { config -> config.category.isNotBlank() }) {
                "categoryListConfig can not be blank!"
            }
        }
    }
}
