/*
 * Keeps map markers for venues, POIs, events and route transforms by forwarding each update and
 * click-listener call to one of four per-kind implementations, all built from the same map, view,
 * style, coroutine scope, Gson and click callback. It also tracks which floors are on screen.
 * After the map finishes loading, and again each time it goes idle, it queries the rendered
 * level-fill features inside the view on the marker scope. When that list changes, it stores the
 * list in currentFloors and has the event and POI implementations re-filter their markers by those
 * floors.
 */
package com.bramerel.dropin.core.marker

import android.graphics.RectF
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarkerManager(
    private val mapboxMap: MapboxMap,
    private val markerScope: CoroutineScope,
    internal val mapView: MapView,
    internal val style: Style,
    onMarkerClick: (DropInMarker) -> Unit = {}
) : VenueMarkerTransaction, PoiMarkerTransaction, EventMarkerTransaction, RouteTransformMarkerTransaction {

    // Gson instance for serialization
    internal val gson by lazy { createGson() }

    // interfaces
    private val venueMarkerTransaction: VenueMarkerTransaction =
        VenueMarkerTransactionImpl(mapboxMap, mapView, style, markerScope, gson, onMarkerClick)
    // gson must stay declared above these initializers. Properties initialize in declaration
    // order, and each implementation reads gson while it is being constructed, so moving gson
    // below them would read its delegate before it exists.
    private val poiMarkerTransaction: PoiMarkerTransaction =
        PoiMarkerTransactionImpl(mapboxMap, mapView, style, markerScope, gson, onMarkerClick)
    private val eventMarkerTransaction: EventMarkerTransaction =
        EventMarkerTransactionImpl(mapboxMap, mapView, style, markerScope, gson, onMarkerClick)
    private val routeTransformMarkerTransaction: RouteTransformMarkerTransaction =
        RouteTransformMarkerTransactionImpl(mapboxMap, mapView, style, markerScope, gson, onMarkerClick)

    // Expression keys for custom data
    internal val dataSection = Expression.get("custom_data")

    // Both listeners lead to the same floor refresh: the load listener covers the first render,
    // and the idle listener covers every later point where rendering settles.
    init {
        mapView.addOnDidFinishLoadingMapListener {
            updateCurrentFloors()
        }

        mapView.addOnDidBecomeIdleListener {
            updateCurrentFloors()
        }
    }

    // Only updateCurrentFloors writes this, and it starts empty. An initial query that also finds
    // no floors counts as unchanged, so no marker filtering runs until at least one floor is
    // rendered.
    internal var currentFloors: List<Feature> = emptyList()
    // The view bounds are read on each access, in the view's own coordinates, so every floor
    // query uses the current rectangle.
    private val mapViewRectF: RectF
        get() = RectF(
            0f,
            0f,
            mapView.width.toFloat(),
            mapView.height.toFloat()
        )

    private fun updateCurrentFloors() {
        // The query and the comparison run inside the launched coroutine, so the listener returns
        // at once and currentFloors is updated later.
        markerScope.launch {
            // Only features of the "bramerel-level-fill" layer inside the view bounds count as
            // current floors.
            val features = mapboxMap.queryRenderedFeatures(mapViewRectF, "bramerel-level-fill")
            // List equality compares element by element. For example, two idle events with the
            // same two floors in view give equal lists, and the second one does not re-filter
            // markers.
            if (currentFloors != features) {
                currentFloors = features
                updateMarkersState()
            }
        }
    }

    // Only event and POI markers are filtered by floor; venue and route-transform markers are left
    // as they are. Each safe cast skips its kind when the field holds a different implementation.
    private fun updateMarkersState() {
        (eventMarkerTransaction as? EventMarkerTransactionImpl)?.handleEventMarkers(currentFloors)
        (poiMarkerTransaction as? PoiMarkerTransactionImpl)?.handlePoiMarkers(
            currentFloors,
            dataSection
        )
    }

    // This and every override below forward the call and its arguments unchanged to the matching
    // per-kind implementation.
    override fun updateVenueMarkers(markers: List<VenueMarker>) =
        venueMarkerTransaction.updateVenueMarkers(markers)

    override fun registerVenueMarkerClickListener() =
        venueMarkerTransaction.registerVenueMarkerClickListener()

    override fun unregisterVenueMarkerClickListener() =
        venueMarkerTransaction.unregisterVenueMarkerClickListener()

    override fun controlBoundVenueVisible(zoomLevel: Double, venues: List<VenueInfo>) =
        venueMarkerTransaction.controlBoundVenueVisible(zoomLevel, venues)

    override fun removeVenueMarkerLayer() = venueMarkerTransaction.removeVenueMarkerLayer()

    override fun updatePoiMarkers(markers: List<PoiMarker>) =
        poiMarkerTransaction.updatePoiMarkers(markers)

    override fun registerPoiMarkerClickListener() =
        poiMarkerTransaction.registerPoiMarkerClickListener()

    override fun unregisterPoiMarkerClickListener() =
        poiMarkerTransaction.unregisterPoiMarkerClickListener()

    override fun updateRouteTransformMarkers(markers: List<RouteTransformMarker>) =
        routeTransformMarkerTransaction.updateRouteTransformMarkers(markers)

    override fun registerRouteTransformMarkerClickListener() =
        routeTransformMarkerTransaction.registerRouteTransformMarkerClickListener()

    override fun unregisterRouteTransformMarkerClickListener() =
        routeTransformMarkerTransaction.unregisterRouteTransformMarkerClickListener()

    override fun updateEventMarkers(markers: List<EventMarker>) =
        eventMarkerTransaction.updateEventMarkers(markers)

    override fun registerEventMarkerClickListener() =
        eventMarkerTransaction.registerEventMarkerClickListener()

    override fun unregisterEventMarkerClickListener() =
        eventMarkerTransaction.unregisterEventMarkerClickListener()
}
