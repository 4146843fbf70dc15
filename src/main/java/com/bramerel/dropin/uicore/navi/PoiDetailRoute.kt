package com.bramerel.dropin.uicore.navi

/**
 * poiId becomes the last path segment of the POI page URL.
 */
class PoiDetailRoute(internal val poiId: String) : AppRoute
