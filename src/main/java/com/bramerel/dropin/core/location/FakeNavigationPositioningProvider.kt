/*
 * Wraps a BramerelPositioningClient as an IndoorLocationProvider, so init must run before start or
 * stop, which use the lateinit client. The client's listener is registered in start, and each of
 * its position updates triggers a report of the same fixed point to the map and to the optional
 * LocationChangeListener. Navigation is staged by startNavigation, which stores the path and
 * listeners, and is cleared by endNavigation. startNavigationImpl turns the staged path into a
 * RouteAdsorber and RouteShortener, which adjustLocation then uses to snap the position and trim
 * the route before dispatching it.
 */
package com.bramerel.dropin.core.location

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.utils.logI
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.overlay.navi.NavigationPathDto
import com.bramerel.map.mapxusmap.overlay.navi.RouteAdsorber
import com.bramerel.map.mapxusmap.overlay.navi.RouteShortener
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider
import com.bramerel.positioning.positioning.api.ErrorInfo
import com.bramerel.positioning.positioning.api.BramerelLocation
import com.bramerel.positioning.positioning.api.BramerelPositioningClient
import com.bramerel.positioning.positioning.api.BramerelPositioningListener
import com.bramerel.positioning.positioning.api.PositioningState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Location provider that passes compass, error and state events through from
 * BramerelPositioningClient, but reports the fixed GhostShadowsImpl.INSTANCE.shatin point in place
 * of every real position.
 */
class FakeNavigationPositioningProvider(
    private val driftDistance: Double?, lifecycleOwner: LifecycleOwner
) : IndoorLocationProvider() {
    private val TAG = FakeNavigationPositioningProvider::class.java.simpleName

    /**
     * Taken from the constructor's owner; init receives its own owner, which is the one handed to
     * the positioning client.
     */
    private val lifecycleScope: LifecycleCoroutineScope = lifecycleOwner.lifecycleScope

    /**
     * Set only in init, so calling start or stop first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var positioningClient: BramerelPositioningClient
    /**
     * Compose state the UI can observe; it becomes true only in startNavigationImpl when a path is
     * staged, and false in endNavigation.
     */
    internal var isNavigating: MutableState<Boolean> = mutableStateOf(false)

    private var started: Boolean = false
    /**
     * True only when a driftDistance was supplied; adjustLocation uses it to decide whether the
     * snapped position is reported or only used to trim the route.
     */
    internal val enableRouteAdsorber = driftDistance != null
    private val enableNavigationDistance = 200.0

    private var theLastLocation: BramerelLocation? = null

    /**
     * Navigation after startNavigation, back to Free after endNavigation.
     */
    private var currentScene: Scene = Scene.Free

    // 刚好两种环境
    private enum class Scene {
        Free,
        Navigation
    }

    private var mapboxMap: MapboxMap? = null

    fun init(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ): FakeNavigationPositioningProvider {
        logI("init driftDistance:$driftDistance", TAG)
        val apiKeyInfo = DropInUISDKImpl.apiKeyInfo
        // With an SDK key pair, both parts go to getInstance; otherwise the client is built from
        // the lifecycle owner and application context alone.
        positioningClient = if (apiKeyInfo != null) {
            BramerelPositioningClient.getInstance(
                lifecycleOwner, context.applicationContext,
                apiKeyInfo.first, apiKeyInfo.second
            )
        } else {
            BramerelPositioningClient.getInstance(lifecycleOwner, context.applicationContext)
        }
        // Returned for chaining, e.g. provider.init(ctx, owner).start().
        return this
    }

    private val bramerelPositioningListener = object : BramerelPositioningListener {
        override fun onOrientationChange(orientation: Float, sensorAccuracy: Int) {
            dispatchCompassChange(orientation, sensorAccuracy)
        }

        override fun onLocationChange(bramerelLocation: BramerelLocation) {
            // The real bramerelLocation is discarded; each update only serves as the trigger for
            // reporting the fixed point.
            offerMockLocation()
        }

        override fun onError(errorInfo: ErrorInfo) {
            // Re-wraps the positioning ErrorInfo as the map module's ErrorInfo with the same code
            // and message.
            dispatchOnProviderError(
                com.bramerel.map.mapxusmap.positioning.ErrorInfo(
                    errorInfo.errorCode, errorInfo.errorMessage
                )
            )
        }

        override fun onStateChange(positionerState: PositioningState) {
            logI("positioning state change:$positionerState", TAG)
            when (positionerState) {
                PositioningState.STOPPED -> dispatchOnProviderStopped()
                // All other states are logged but dispatch nothing.
                PositioningState.RUNNING -> dispatchOnProviderStarted()
                else -> {}
            }
        }
    }

    override fun start() {
        logI("start", TAG)
        // The listener is attached before the client starts, so events from the first run reach
        // it.
        positioningClient.addPositioningListener(bramerelPositioningListener)
        positioningClient.start()
        // isStarted reports this flag, not the client's own state.
        started = true
    }

    override fun isStarted(): Boolean {
        return started
    }

    override fun stop() {
        logI("stop", TAG)
        positioningClient.stop()
        started = false
    }

    override fun supportsFloor(): Boolean = true

    /**
     * Holds a single listener; each call to the setter replaces the previous one.
     */
    private var locationChangeListener: LocationChangeListener? = null

    fun setLocationChangedListener(locationChangeListener: LocationChangeListener) {
        this.locationChangeListener = locationChangeListener
    }

    // Reports a fixed mock location instead of the real positioning result
    private fun offerMockLocation() {
        val ghostShadows = GhostShadowsImpl.INSTANCE
        // Both values come from the same point, so the map and the listener receive matching
        // coordinates.
        val indoorLocation = ghostShadows.shatin.toIndoorLocation()
        val locationInfo = ghostShadows.shatin.toLocationInfo()

        this.dispatchIndoorLocationChange(indoorLocation)
        this.locationChangeListener?.onLocationChanged(locationInfo)
    }

    fun setMapboxMap(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap
    }

    private var routeAdsorber: RouteAdsorber? = null
    private var routeShortener: RouteShortener? = null

    private var currentPathDto: PathDto? = null
    private var onPathChangeListener: RouteShortener.OnPathChangeListener? = null
    private var onDriftsNumberExceededListener: RouteAdsorber.OnDriftsNumberExceededListener? = null

    /**
     * Reports mockLocation, snapped to the navigation path when an adsorber exists, with the
     * building id passed in and the floor taken from the real bramerelLocation.
     */
    private suspend fun adjustLocation(
        mockLocation: IndoorLocation,
        buildingId: String,
        bramerelLocation: BramerelLocation
    ) {
        var location = mockLocation
        if (routeAdsorber != null) {
            // Adsorption runs on Dispatchers.Default; a null result, or an adsorber cleared in the
            // meantime, falls back to the unsnapped location.
            location = withContext(Dispatchers.Default) {
                routeAdsorber?.calculateTheAdsorptionLocation(location)
            } ?: location
            // The shortener is fed the snapped location so the remaining route is trimmed from
            // that projection.
            routeShortener?.cutFromTheLocationProjection(location, null)
            // Without a driftDistance the snapped point still trims the route, but the reported
            // position reverts to the raw input.
            if (!enableRouteAdsorber) location = mockLocation
        }
        this.dispatchIndoorLocationChange(location)
        this.locationChangeListener?.onLocationChanged(
            LocationInfo(location.latitude, location.longitude, buildingId, bramerelLocation.bramerelFloor)
        )
    }

    private fun startNavigationImpl(): PathDto? {
        // With no path staged this returns null and leaves navigation state unchanged.
        return currentPathDto?.also {
            isNavigating.value = true
            val navigationPathDto = NavigationPathDto(it)
            // A missing driftDistance falls back to 10.0 for the adsorber.
            val driftDistance = driftDistance ?: 10.0
            routeAdsorber = RouteAdsorber(navigationPathDto, driftDistance, 10)
            routeShortener = RouteShortener(navigationPathDto, it, it.indoorPoints)
            // The staged listeners are reattached because these setters only act on the adsorber
            // and shortener that currently exist.
            setOnPathChangeListener(onPathChangeListener)
            setOnDriftsNumberExceededListener(onDriftsNumberExceededListener)
        }
    }

    fun startNavigation(
        pathDto: PathDto,
        changeListener: RouteShortener.OnPathChangeListener?,
        onDriftsNumberExceededListener: RouteAdsorber.OnDriftsNumberExceededListener?
    ) {
        logI("startNavigation", TAG)
        // Only records the path and listeners; no adsorber or shortener is built here.
        currentScene = Scene.Navigation
        currentPathDto = pathDto
        onPathChangeListener = changeListener
        this.onDriftsNumberExceededListener = onDriftsNumberExceededListener
    }

    fun endNavigation() {
        logI("endNavigation", TAG)
        isNavigating.value = false
        currentScene = Scene.Free
        // Listeners are detached from the live adsorber and shortener before those references are
        // dropped.
        setOnDriftsNumberExceededListener(null)
        setOnPathChangeListener(null)
        onPathChangeListener = null
        onDriftsNumberExceededListener = null
        routeAdsorber = null
        routeShortener = null
    }

    private fun setOnPathChangeListener(listener: RouteShortener.OnPathChangeListener?) {
        routeShortener?.setOnPathChangeListener(listener)
    }

    private fun setOnDriftsNumberExceededListener(listener: RouteAdsorber.OnDriftsNumberExceededListener?) {
        routeAdsorber?.setOnDriftsNumberExceededListener(listener)
    }
}
