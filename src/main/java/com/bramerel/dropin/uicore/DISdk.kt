/*
 * Builds the drop-in map view from a DIConfig and connects host-app listeners to it. getView
 * creates the DropInView and its web view, builds the navigation controller on that web view, and
 * initialises all ten page interceptors against it. Each set…Listener call stores its listener in
 * the shared EventDispatcher, and most also pass the listener's useCustom… answers to interceptor
 * switches. Two internal listeners are registered on the same dispatcher, so positioning and link
 * requests are forwarded to the current DropInView or to Android intents. start does nothing until
 * getView has run, every forwarded call is dropped after destroy, and a mode given to setUserMode
 * before getView is applied once the view exists.
 */
package com.bramerel.dropin.uicore

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View

import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat

import com.bramerel.dropin.uicore.api.DIConfig
import com.bramerel.dropin.uicore.api.event.BuildingEventListener
import com.bramerel.dropin.uicore.api.event.CategorySearchEventListener
import com.bramerel.dropin.uicore.api.event.EventListener
import com.bramerel.dropin.uicore.api.event.KeywordSearchEventListener
import com.bramerel.dropin.uicore.api.event.LandingPageEventListener
import com.bramerel.dropin.uicore.api.event.MapEventListener
import com.bramerel.dropin.uicore.api.event.MenuEventListener
import com.bramerel.dropin.uicore.api.event.NavigationEventListener
import com.bramerel.dropin.uicore.api.event.PoiEventListener
import com.bramerel.dropin.uicore.api.event.RoutePlanningEventListener
import com.bramerel.dropin.uicore.api.event.ShareEventListener
import com.bramerel.dropin.uicore.api.event.ToolTipsListener
import com.bramerel.dropin.uicore.api.event.VenueEventListener
import com.bramerel.dropin.uicore.api.metrics.DataTrackingListener
import com.bramerel.dropin.uicore.api.search.IDataSearcher
import com.bramerel.dropin.uicore.event.ContextEventListener
import com.bramerel.dropin.uicore.event.EventDispatcher
import com.bramerel.dropin.uicore.event.BramerelEventHolder
import com.bramerel.dropin.uicore.event.PositioningEventListener
import com.bramerel.dropin.uicore.ext.applyLanguage
import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.interceptor.BuildingPageInterceptDelegate
import com.bramerel.dropin.uicore.js.interceptor.BuildingPageInterceptor
import com.bramerel.dropin.uicore.js.interceptor.CategoryPageInterceptDelegate
import com.bramerel.dropin.uicore.js.interceptor.CategoryPageInterceptor
import com.bramerel.dropin.uicore.js.interceptor.EventPageInterceptor
import com.bramerel.dropin.uicore.js.interceptor.EventPageInterceptorDelegate
import com.bramerel.dropin.uicore.js.interceptor.KeywordSearchPageInterceptor
import com.bramerel.dropin.uicore.js.interceptor.KeywordSearchPageInterceptorDelegate
import com.bramerel.dropin.uicore.js.interceptor.LandingPageInterceptor
import com.bramerel.dropin.uicore.js.interceptor.LandingPageInterceptorDelegate
import com.bramerel.dropin.uicore.js.interceptor.MapInteractionInterceptor
import com.bramerel.dropin.uicore.js.interceptor.MapInteractionInterceptorDelegate
import com.bramerel.dropin.uicore.js.interceptor.NavigationPageInterceptor
import com.bramerel.dropin.uicore.js.interceptor.NavigationPageInterceptorDelegate
import com.bramerel.dropin.uicore.js.interceptor.PoiPageInterceptor
import com.bramerel.dropin.uicore.js.interceptor.PoiPageInterceptorDelegate
import com.bramerel.dropin.uicore.js.interceptor.RoutePlanningPageInterceptor
import com.bramerel.dropin.uicore.js.interceptor.RoutePlanningPageInterceptorDelegate
import com.bramerel.dropin.uicore.js.interceptor.VenuePageInterceptor
import com.bramerel.dropin.uicore.js.interceptor.VenuePageInterceptorDelegate
import com.bramerel.dropin.uicore.navi.AppRoute
import com.bramerel.dropin.uicore.navi.NaviControllerImpl
import com.bramerel.dropin.uicore.os.AppContextHolder
import com.bramerel.dropin.uicore.positioning.UserMode
import com.bramerel.dropin.uicore.search.AndroidDataSearcherImpl
import com.bramerel.dropin.uicore.view.DropInView

/**
 * SDK entry point that provides the drop-in view and its event listeners.
 */
class DISdk(private val diConfig: DIConfig) : BramerelEventHolder {

    private val TAG = "DISdk"

    /**
     * One dispatcher serves the whole SDK instance. Neither getView nor destroy replaces it, so
     * listeners set on it stay registered across calls to getView.
     */
    private val eventDispatcher = EventDispatcher()

    /**
     * Null before getView and after destroy. Every callback below checks it, so calls that arrive
     * during those periods are dropped.
     */
    private var dropInView: DropInView? = null
    /**
     * Created in getView from the new web view. Until then start does nothing.
     */
    private var naviControllerImpl: NaviControllerImpl? = null
    /**
     * Kept so that a mode chosen before getView can be applied when the view is built. It is
     * overwritten on every setUserMode call.
     */
    private var userMode: UserMode? = null

    /**
     * Each interceptor is obtained through its own property delegate when accessed. These same ten
     * properties are initialised in initAllInterceptors and released in destroyAllInterceptors.
     */
    private val landingPageInterceptor: LandingPageInterceptor by LandingPageInterceptorDelegate()
    private val venuePageInterceptor: VenuePageInterceptor by VenuePageInterceptorDelegate()
    private val buildingPageInterceptor: BuildingPageInterceptor by BuildingPageInterceptDelegate()
    private val eventPageInterceptor: EventPageInterceptor by EventPageInterceptorDelegate()
    private val poiPageInterceptor: PoiPageInterceptor by PoiPageInterceptorDelegate()
    private val keywordSearchPageInterceptor: KeywordSearchPageInterceptor by KeywordSearchPageInterceptorDelegate()
    private val categoryPageInterceptor: CategoryPageInterceptor by CategoryPageInterceptDelegate()
    private val routePlanningPageInterceptor: RoutePlanningPageInterceptor by RoutePlanningPageInterceptorDelegate()
    private val navigationPageInterceptor: NavigationPageInterceptor by NavigationPageInterceptorDelegate()
    private val mapInteractionInterceptor: MapInteractionInterceptor by MapInteractionInterceptorDelegate()
    /**
     * Built on the first getDataSearcher call using the configured language. Kotlin's default lazy
     * is synchronized, so concurrent first calls still produce a single instance, and creating it
     * does not require getView to have run.
     */
    private val dataSearcher: AndroidDataSearcherImpl by lazy {
        AndroidDataSearcherImpl(diConfig.language)
    }

    /**
     * Retrieves the data searcher instance
     *
     * @return The data searcher instance
     */
    fun getDataSearcher(): IDataSearcher {
        // Returned as the IDataSearcher interface rather than the Android implementation type. The
        // first call triggers the lazy construction above.
        return dataSearcher
    }

    /**
     * Called only from destroy. It covers the same ten interceptors that initAllInterceptors
     * initialises.
     */
    private fun destroyAllInterceptors() {
        landingPageInterceptor.destroy()
        venuePageInterceptor.destroy()
        buildingPageInterceptor.destroy()
        eventPageInterceptor.destroy()
        poiPageInterceptor.destroy()
        keywordSearchPageInterceptor.destroy()
        categoryPageInterceptor.destroy()
        navigationPageInterceptor.destroy()
        routePlanningPageInterceptor.destroy()
        mapInteractionInterceptor.destroy()
    }

    /**
     * Gives every interceptor the same web view. In getView it runs after createWebView and before
     * bindViews.
     */
    private fun initAllInterceptors(iWebView: IWebView) {
        landingPageInterceptor.init(iWebView)
        venuePageInterceptor.init(iWebView)
        buildingPageInterceptor.init(iWebView)
        eventPageInterceptor.init(iWebView)
        poiPageInterceptor.init(iWebView)
        keywordSearchPageInterceptor.init(iWebView)
        categoryPageInterceptor.init(iWebView)
        navigationPageInterceptor.init(iWebView)
        routePlanningPageInterceptor.init(iWebView)
        mapInteractionInterceptor.init(iWebView)
    }

    /**
     * Destroys the interceptors and the drop in view.
     */
    fun destroy() {
        // Interceptors are released first, then the view. Clearing dropInView afterwards makes the
        // positioning and link callbacks below return without acting.
        destroyAllInterceptors()
        dropInView?.destroy()
        dropInView = null
    }

    /**
     * Retrieves the drop in map view.
     *
     * @param context context used to create the view
     *
     * @return drop in map view
     */
    fun getView(context: Context): View {
        // The application context is stored only on the first call; later calls with other
        // contexts keep the first one. Using applicationContext avoids holding on to an Activity.
        if (AppContextHolder.context == null) {
            AppContextHolder.context = context.applicationContext
        }
        // Both internal listeners are registered again on every getView call. They read dropInView
        // when invoked, so they always act on the most recently created view.
        eventDispatcher.setPositioningEventListener(positioningEventListener)
        eventDispatcher.setContextEventListener(contextEventListener)
        // The configured language is applied to the caller's context before the DropInView is
        // constructed from that same context.
        diConfig.language.applyLanguage(context)
        dropInView = DropInView(context)
        // The config and the dispatcher's bridge adapter map are passed in when the web view is
        // created.
        val iWebView = dropInView!!.createWebView(diConfig, eventDispatcher.getBridgeAdapterMap())
        // A new controller is bound to each new web view, so start always targets the latest one.
        naviControllerImpl = NaviControllerImpl(iWebView)
        initAllInterceptors(iWebView)
        // bindViews is called only after every interceptor has been initialised with the web view.
        dropInView!!.bindViews()
        //set positioning userMode after webview init
        if (userMode != null) dropInView!!.setUserMode(userMode!!)
        // The DropInView itself is returned as a plain View. The field keeps the same instance for
        // the callbacks and for destroy.
        return dropInView!!
    }

    /**
     * Sets the user mode.
     *
     * @param mode - user mode
     * @see UserMode
     */
    fun setUserMode(mode: UserMode) {
        // The mode is applied at once when a view exists, and stored either way so that a later
        // getView applies it again.
        dropInView?.setUserMode(mode)
        this.userMode = mode
    }

    /**
     * Starts navigation to the given route.
     *
     * @param route route to navigate to.
     */
    @RequiresPermission(
        allOf = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.READ_PHONE_STATE]
    )
    /**
     * The annotation only declares the location, Wi-Fi and phone-state permissions the caller is
     * expected to hold. It does not request them at runtime.
     */
    fun start(route: AppRoute) {
        // Does nothing if getView has not yet created the controller.
        naviControllerImpl?.navigateTo(route)
    }

    /**
     * Every page listener follows the same pattern: store the listener in the dispatcher, then
     * pass each useCustom… answer to the matching interceptor switch. When the listener is null,
     * every switch receives null.
     */
    override fun setBuildingEventListener(listener: BuildingEventListener?) {
        eventDispatcher.setBuildingEventListener(listener)
        buildingPageInterceptor.interceptBuildingGotoKeywordSearch(listener?.useCustomKeywordSearch())
        buildingPageInterceptor.interceptBuildingOnClose(listener?.useCustomCloseAction())
        buildingPageInterceptor.interceptBuildingGotoCategory(listener?.useCustomCategoryPage())
        buildingPageInterceptor.interceptBuildingGotoPoi(listener?.useCustomPoiPage())
        buildingPageInterceptor.interceptBuildingDirection(listener?.useCustomDirectionPage())
    }

    /**
     * Only the POI and close interceptions are switched for the category page.
     */
    override fun setCategorySearchEventListener(listener: CategorySearchEventListener?) {
        eventDispatcher.setCategorySearchEventListener(listener)
        categoryPageInterceptor.interceptCategoryGotoPoi(listener?.useCustomPoiPage())
        categoryPageInterceptor.interceptCategoryOnClose(listener?.useCustomCloseAction())
    }

    /**
     * Sets the data tracking event listener.
     *
     * @param listener - data tracking event listener
     */
    fun setDataTrackingListener(listener: DataTrackingListener?) {
        // This listener is not part of BramerelEventHolder. It is stored in the dispatcher only,
        // with no interceptor switch.
        eventDispatcher.setDataTrackingListener(listener)
    }

    /**
     * Each of the three event-page switches takes its own answer from the listener, so close,
     * direction and POI handling can be set independently.
     */
    override fun setEventListener(listener: EventListener?) {
        eventDispatcher.setEventListener(listener)
        eventPageInterceptor.interceptEventOnClose(listener?.useCustomCloseAction())
        eventPageInterceptor.interceptEventDirection(listener?.useCustomDirectionPage())
        eventPageInterceptor.interceptEventGotoPoi(listener?.useCustomPoiPage())
    }

    /**
     * Keyword search results can lead to event, category or POI pages, and each target has its own
     * useCustom…ForSearchResult answer.
     */
    override fun setKeywordSearchEventListener(listener: KeywordSearchEventListener?) {
        eventDispatcher.setKeywordSearchEventListener(listener)
        keywordSearchPageInterceptor.interceptKeywordSearchGotoEvent(listener?.useCustomEventPageForSearchResult())
        keywordSearchPageInterceptor.interceptKeywordSearchGotoCategory(
            listener?.useCustomCategoryPageForSearchResult()
        )
        keywordSearchPageInterceptor.interceptKeywordSearchGotoPoi(listener?.useCustomPoiPageForSearchResult())
    }

    /**
     * Six switches are set here: card selection leading to a venue, and global search results
     * leading to a venue, building, event, POI or category.
     */
    override fun setLandingPageEventListener(listener: LandingPageEventListener?) {
        eventDispatcher.setLandingPageEventListener(listener)
        landingPageInterceptor.interceptLandingPageGotoVenue(listener?.useCustomVenuePageForCardSelected())
        landingPageInterceptor.interceptGlobalSearchGotoVenue(listener?.useCustomVenuePageForSearchResult())
        landingPageInterceptor.interceptGlobalSearchGotoBuilding(listener?.useCustomBuildingPageForSearchResult())
        landingPageInterceptor.interceptGlobalSearchGotoEvent(listener?.useCustomEventPageForSearchResult())
        landingPageInterceptor.interceptGlobalSearchGotoPoi(listener?.useCustomPoiPageForSearchResult())
        landingPageInterceptor.interceptGlobalSearchGotoCategory(listener?.useCustomCategoryPageForSearchResult())

    }

    /**
     * Five switches cover the targets reached from map interaction: event, venue, POI, building
     * and location.
     */
    override fun setMapEventListener(listener: MapEventListener?) {
        eventDispatcher.setMapEventListener(listener)
        mapInteractionInterceptor.interceptMapGotoEvent(listener?.useCustomEventPage())
        mapInteractionInterceptor.interceptMapGotoVenue(listener?.useCustomVenuePage())
        mapInteractionInterceptor.interceptMapGotoPoi(listener?.useCustomPoiPage())
        mapInteractionInterceptor.interceptMapGotoBuilding(listener?.useCustomBuildingPage())
        mapInteractionInterceptor.interceptMapGotoLocation(listener?.useCustomLocationPage())
    }

    /**
     * The menu, share and tool-tip listeners are only stored in the dispatcher and change no
     * interceptor.
     */
    override fun setMenuEventListener(listener: MenuEventListener?) {
        eventDispatcher.setMenuEventListener(listener)
    }

    /**
     * The navigation page here and the route-planning page below each expose only a close switch.
     */
    override fun setNavigationEventListener(listener: NavigationEventListener?) {
        eventDispatcher.setNavigationEventListener(listener)
        navigationPageInterceptor.interceptNavigationOnClose(listener?.useCustomCloseAction())
    }

    /**
     * The POI page has three switches: event navigation, close and direction.
     */
    override fun setPoiEventListener(listener: PoiEventListener?) {
        eventDispatcher.setPoiEventListener(listener)
        poiPageInterceptor.interceptPoiGotoEvent(listener?.useCustomEventPage())
        poiPageInterceptor.interceptPoiOnClose(listener?.useCustomCloseAction())
        poiPageInterceptor.interceptPoiDirection(listener?.useCustomDirectionPage())
    }

    override fun setRoutePlanningEventListener(listener: RoutePlanningEventListener?) {
        eventDispatcher.setRoutePlanningEventListener(listener)
        routePlanningPageInterceptor.interceptRoutePlanningOnClose(listener?.useCustomCloseAction())
    }

    override fun setShareEventListener(listener: ShareEventListener?) {
        eventDispatcher.setShareEventListener(listener)
    }

    override fun setToolTipsListener(listener: ToolTipsListener?) {
        eventDispatcher.setToolTipsListener(listener)
    }

    /**
     * The venue page has five switches: close, keyword search, building, category and POI.
     */
    override fun setVenueEventListener(listener: VenueEventListener?) {
        eventDispatcher.setVenueEventListener(listener)
        venuePageInterceptor.interceptVenueOnClose(listener?.useCustomCloseAction())
        venuePageInterceptor.interceptVenueGotoKeywordSearch(listener?.useCustomKeywordSearch())
        venuePageInterceptor.interceptVenueGotoBuilding(listener?.useCustomBuildingPage())
        venuePageInterceptor.interceptVenueGotoCategory(listener?.useCustomCategoryPage())
        venuePageInterceptor.interceptVenueGotoPoi(listener?.useCustomPoiPage())
    }

    /**
     * Created with the SDK instance and registered in getView. Each method forwards to the current
     * view and does nothing when there is none.
     */
    private val positioningEventListener = object : PositioningEventListener {
        override fun refreshLocation() {
            Log.i(TAG, "Try to refresh location")
            dropInView?.refreshLocation()
        }

        override fun requestLocalRecords() {
            dropInView?.requestLocalRecords()
        }

        override fun startPositioning() {
            Log.i(TAG, "Try to start positioning")
            dropInView?.startPositioning()
        }

        override fun stopPositioning() {
            Log.i(TAG, "Try to stop positioning")
            dropInView?.stopPositioning()
        }

        // The pre-upload log list is passed to the view unchanged.
        override fun uploadLoggers(preUploadLogs: List<String>) {
            dropInView?.uploadLoggers(preUploadLogs)
        }

    }

    private val contextEventListener = object : ContextEventListener {
        // The token data string is forwarded unchanged to the current view.
        override fun notifyWebRefreshToken(data: String) {
            dropInView?.notifyWebRefreshToken(data)
        }

        override fun onClickEmail(email: String) {
            // Returns early when there is no view, because the view's context is needed to start
            // the activity.
            if (dropInView == null) return
            // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. The address
            // is placed in EXTRA_EMAIL as a one-element array, and the subject is a fixed string.
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Theme")
            try {
                // If no app handles the intent, ActivityNotFoundException is caught and logged
                // instead of propagating into the host app.
                ContextCompat.startActivity(dropInView!!.context, emailIntent, null);
            } catch (e: ActivityNotFoundException) {
                Log.w(TAG, "No activity found to handle email", e)
            }
        }

        override fun onClickPhoneNumber(phoneNumber: String) {
            if (dropInView == null) return
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no CALL_PHONE permission is involved.
            val phoneIntent = Intent(Intent.ACTION_DIAL)
            // The number is appended directly after the scheme; for example, 12345 gives
            // tel:12345.
            phoneIntent.data = Uri.parse("tel:$phoneNumber")
            try {
                ContextCompat.startActivity(dropInView!!.context, phoneIntent, null);
            } catch (e: ActivityNotFoundException) {
                Log.w(TAG, "No activity found to handle phone number", e)
            }
        }

        override fun onClickUrl(url: String) {
            if (dropInView == null) return
            // Whatever URL string the callback receives is parsed and handed to the app registered
            // for its scheme. An unhandled scheme ends in the logged ActivityNotFoundException
            // below.
            val urlIntent = Intent(Intent.ACTION_VIEW)
            urlIntent.data = Uri.parse(url)
            try {
                ContextCompat.startActivity(dropInView!!.context, urlIntent, null);
            } catch (e: ActivityNotFoundException) {
                Log.w(TAG, "No activity found to handle url", e)
            }
        }
    }

}
