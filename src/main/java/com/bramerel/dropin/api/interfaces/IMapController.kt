/*
 * Defines what the map layer offers to the rest of the app: map state and user taps come out as
 * flows, and commands come in as plain or suspend calls. Click events arrive on SharedFlow streams
 * and continuous state on StateFlow ones. Camera, floor, building and venue switches, route
 * drawing, navigation and marker updates are all commands. The interface mixes Bramerel and Mapbox
 * geometry types, so callers must pass the kind each member names.
 */
package com.bramerel.dropin.api.interfaces

import com.mapbox.mapboxsdk.geometry.LatLng
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.marker.EventMarker
import com.bramerel.dropin.core.marker.PoiMarker
import com.bramerel.dropin.core.marker.RouteTransformMarker
import com.bramerel.dropin.core.marker.VenueMarker
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo
import com.bramerel.map.mapxusmap.overlay.navi.RouteAdsorber
import com.bramerel.map.mapxusmap.overlay.navi.RouteShortener

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface IMapController {

  /**
   * These tap streams are SharedFlows, which have no current value, so a collector sees only the
   * events emitted while it is collecting.
   */
  val coordinateFromMapClick: SharedFlow<Coordinate>

  val poiFromMapClick: SharedFlow<String>
  val poiFromMarkerClick: SharedFlow<String>

  /**
   * Each tap delivers the Event together with a String, carried as a Pair.
   */
  val eventFromMarkerClick: SharedFlow<Pair<Event, String>>

  val routeTransformFromMarkerClick: SharedFlow<RouteTransformMarker.DirectionNode>

  val venueFromMapClick: SharedFlow<String>
  val venueFromMarkerClick: SharedFlow<String>

  val buildingFromMapClick: SharedFlow<String>

  /**
   * As StateFlows, these always hold a current value, and a slow collector may skip intermediate
   * values and see only the latest.
   */
  val currentLocation: StateFlow<LocationInfo>

  val currentFollowUserMode: StateFlow<Int>
  /**
   * This is the Bramerel LatLngBounds type, not the Mapbox one taken by moveCameraByBounds.
   */
  val currentMapVisibleRegionBounds: StateFlow<LatLngBounds>

  val currentBuilding: StateFlow<IndoorBuilding>

  val currentFloor: StateFlow<FloorInfo>
  val currentZoom: StateFlow<Double>

  val currentRegion: StateFlow<String>

  /**
   *  获取当前屏幕中心点的包含楼层的地图坐标
   */
  suspend fun getScreenCenterDirectPoint(): Flow<DirectPoint>

  /**
   * 初始化路线规划&开始算路, 亮灯分割和偏航判断
   */
  fun setupRouteNavigatePoints(
    start: DirectPoint?,
    end: DirectPoint?,
    useDoorIcon: Boolean
  )

  val routeOrigin: RoutePlanningPoint
  fun observeRouteCycle(route: String)

  /**
   * 在地图上跳转/移动到某个poi
   */
  fun moveToPoi(poi: Poi)

  fun moveCameraByLatLng(latLng: LatLng)

  /**
   * 根据缩放级别控制场馆的显示
   */
  fun controlBoundVenueVisible(zoomLevel: Double, venues: List<VenueInfo>?)

  fun removeBuildingMarker()

  /**
   * 切换楼层
   */
  fun switchFloor(floorId: String)

  /**
   * 切换楼栋指令
   */
  fun switchBuilding(buildingId: String)

  /**
   * 切换地点指令
   */
  fun switchVenue(venueId: String, zoomMode: Int = 0)

  /**
   * 根据路径数据在地图上画出路线
   */
  suspend fun drawRoute(dto: PathDto)

  suspend fun focusOnRoute(navigationCardIndex: Int, floorId: String)

  fun removeRoute()

  /**
   * 删除地图上的场馆Marker图层
   */
  fun removeVenueMarkerLayers()

  /**
   * Because these take vararg, a call with no markers passes an empty array.
   */
  fun updateVenueAnnotations(vararg marker: VenueMarker)
  fun updateRegion(region: String)
  fun updateEventAnnotations(vararg eventMarker: EventMarker)
  fun updatePointAnnotations(vararg poiMarkers: PoiMarker)
  fun updateRouteTransformAnnotations(vararg routeTransformMarker: RouteTransformMarker)

  fun focusOnShareLocation(shareLocationInfo: ShareLocationInfo)
  fun removeShareLocationMarker(shareLocationInfo: ShareLocationInfo)

  /**
   * Either listener may be null when the caller does not need path-change or drift callbacks.
   */
  fun startNavigation(
    pathDto: PathDto,
    changeListener: RouteShortener.OnPathChangeListener?,
    driftsListener: RouteAdsorber.OnDriftsNumberExceededListener?
  )

  fun endNavigation()
  /**
   * Unlike the state above, this is a plain Boolean, so callers must read it again after
   * startNavigation or endNavigation to see the change.
   */
  val isNavigating: Boolean

  fun setFollowUserMode(mode: Int)

  /**
   * The Pair type does not fix which of its two Doubles is latitude, so callers must follow the
   * implementation's order.
   */
  fun addCurrentBuildingMarker(center: Pair<Double, Double>)

  /**
   * latLng is the Bramerel LatLng, unlike the Mapbox LatLng taken by moveCameraByLatLng. floorId may
   * be null.
   */
  data class PointAnnotation(
    val latLng: com.bramerel.map.mapxusmap.api.map.model.LatLng,
    val floorId: String?,
    val id: String,
    val markerUrl: IconUrls
  )

  /**
   * The parameter is a MutableList, so an implementation is free to change the caller's list.
   */
  fun addPermanentPointAnnotations(pointAnnotations: MutableList<PointAnnotation>)

  fun moveCameraByBounds(bounds: com.mapbox.mapboxsdk.geometry.LatLngBounds)
}
