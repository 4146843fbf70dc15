/*
 * Embeds the DISdk map view in a LinearLayout and starts one of its routes. Callers set the action
 * and the matching venue or POI id, then call openMap. The first openMap builds the SDK from
 * MapConfig and adds its view, and later calls reuse that SDK and only start a new route. close
 * hides the soft keyboard and sends "closePage" to JavaScript through JSEventManager.
 */
package com.ralritia.library.maps.map

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import com.facebook.react.bridge.ReactApplicationContext
import com.ralritia.library.maps.event.JSEventManager
import com.bramerel.dropin.uicore.DISdk
import com.bramerel.dropin.uicore.api.DIConfig
import com.bramerel.dropin.uicore.api.NavigationMode
import com.bramerel.dropin.uicore.api.PoiSortingStrategy
import com.bramerel.dropin.uicore.api.ShareDisplayMode
import com.bramerel.dropin.uicore.api.ToolTipsConfig
import com.bramerel.dropin.uicore.api.model.StringsWithLanguage
import com.bramerel.dropin.uicore.model.CurrentLocationStartPoint
import com.bramerel.dropin.uicore.model.PoiDestinationPoint
import com.bramerel.dropin.uicore.navi.AppRoute
import com.bramerel.dropin.uicore.navi.NavigationRoute
import com.bramerel.dropin.uicore.navi.PoiDetailRoute
import com.bramerel.dropin.uicore.navi.VenueDetailRoute
import kotlin.jvm.JvmOverloads

@SuppressLint("ViewConstructor")
class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * close casts this to Activity, so the view must be created with an Activity context.
     */
    private var mContext: Context = context
    private lateinit var diSdk: DISdk
    /**
     * Cleared at the start of initMapView, so the SDK is built at most once per view.
     */
    private var needInitMapView = true

    /**
     * Reading action before setAction throws UninitializedPropertyAccessException, as does reading
     * venueId or poiId when the chosen route needs it and it was never set.
     */
    private lateinit var action: String
    private lateinit var venueId: String
    private lateinit var poiId: String

    /**
     * Used only by close, which fails if setApplicationContext was never called.
     */
    private lateinit var mApplicationContext: ReactApplicationContext

    /**
     * These must equal the strings MapActivity passes to setAction; any other string starts no
     * route.
     */
    private val ACTION_VENUE_DETAIL: String = "openVenueDetail"
    private val ACTION_ROUTE_NAVIGATION: String = "openRouteNavigation"
    private val ACTION_POI_DETAIL: String = "openPoiDetail"

    private fun startRoute(route: AppRoute) {
        diSdk.start(route)
    }

    fun close() {
        (mContext as Activity).currentFocus?.let { currentFocus ->
            val inputMethodManager: InputMethodManager =
                mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                currentFocus.windowToken,
                0
            )
        }

        // The event carries only its name; this view does not close its Activity itself.
        JSEventManager.sendEvent(mApplicationContext, "closePage")
    }

    fun initMapView() {
        needInitMapView = false

        val modes: List<NavigationMode> = listOf(
            NavigationMode.FOOT,
            NavigationMode.LIFT_ONLY,
            NavigationMode.ESCALATOR
        )

        val mapConfig = MapConfig.getInstance()

        val guideTitle = mapConfig.guideTitle
        val guideSubTitle = mapConfig.guideSubTitle

        // The guide tooltips are enabled only while isGuideDone is false. In each
        // StringsWithLanguage the same text fills the first, second, fifth and sixth slots, and
        // the rest are null.
        val tooltipsConfig = ToolTipsConfig(
            !mapConfig.isGuideDone,
            StringsWithLanguage(
                guideTitle, guideTitle,
                null, null, guideTitle, guideTitle, null, null
            ),
            null,
            StringsWithLanguage(
                guideSubTitle, guideSubTitle,
                null, null, guideSubTitle, guideSubTitle, null, null
            )
        )

        val lang = mapConfig.lang
        val materialPath = mapConfig.materialPath
        val mapStyle = mapConfig.mapStyle
        val categories = mapConfig.categories
        val categoryListConfig = mapConfig.categoryListConfig
        val highLightPoiList = mapConfig.poiList

        // Building config
        val config = DIConfig(
            language = lang,
            mapStyle = mapStyle,
            fixedDisplayCategories = categories,
            recommendedPoiIds = highLightPoiList,
            materialResourcePath = materialPath,
            poiSorting = PoiSortingStrategy.ByOrdinalThenAlphabetically,
            navigationModes = modes,
            categoryListConfig = categoryListConfig,
            shareDisplayMode = ShareDisplayMode.NONE,
            toolTipsConfig = tooltipsConfig
        )

        // Built once, so MapConfig changes made after the first openMap do not reach this view.
        diSdk = DISdk(config)

        val diSdkView = diSdk.getView(mContext)
        diSdkView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        this.addView(diSdkView)
    }

    fun openMap() {
        if (needInitMapView) {
            initMapView()
        }

        // If initMapView threw before assigning diSdk, the flag is already false and init is not
        // retried; this check then returns without starting a route.
        if (!::diSdk.isInitialized) {
            return
        }

        var route: AppRoute? = null

        // An unmatched action leaves route null, so nothing is started.
        if (action == ACTION_VENUE_DETAIL) {
            route = VenueDetailRoute(venueId)
        } else if (action == ACTION_ROUTE_NAVIGATION) {
            // Navigation runs from the device's current location to the POI given by poiId.
            val startPoint = CurrentLocationStartPoint()
            val destinationPoint = PoiDestinationPoint.createWith(poiId)
            route = NavigationRoute(startPoint, destinationPoint)
        } else if (action == ACTION_POI_DETAIL) {
            route = PoiDetailRoute(poiId)
        }

        route?.let {
            startRoute(it)
        }
    }

    fun setAction(action: String) { this.action = action }

    fun setApplicationContext(applicationContext: ReactApplicationContext) {
        mApplicationContext = applicationContext
    }

    fun setPoiId(poiId: String) {
        this.poiId = poiId
    }

    fun setVenueId(venueId: String) {
        this.venueId = venueId
    }

}
