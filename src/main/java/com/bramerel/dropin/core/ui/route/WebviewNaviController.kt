/*
 * Turns navigation requests into page loads in one WebView. navigateTo matches the route against
 * six route types, gets each one's web URL using the WebView's context, logs that URL and loads
 * it. Any other route only logs a warning. The back-stack methods do nothing beyond logging:
 * navigateUp changes no page, getCurrentScreenName returns null and contains returns false for any
 * name.
 */
package com.bramerel.dropin.core.ui.route

import android.util.Log
import com.bramerel.dropin.api.constant.getWebUrl
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.core.ui.screen.landing.LandingPageRoute
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.tencent.smtt.sdk.WebView

private const val TAG = "WebViewNaviController"

class WebViewNaviController(
  private val webView: WebView
): INaviController {
  override fun navigateTo(route: Routes) {
    when (route) {
      is VenueDetailRoute -> webView.loadUrl(route.getWebUrl(webView.context).apply {
        Log.d(TAG, "navigateTo: $this")
      })
      is BuildingDetailRoute -> webView.loadUrl(route.getWebUrl(webView.context).apply {
        Log.d(TAG, "navigateTo: $this")
      })
      is PoiDetailRoute -> webView.loadUrl(route.getWebUrl(webView.context).apply {
        Log.d(TAG, "navigateTo: $this")
      })
      is RouteNavigationRoute -> webView.loadUrl(route.getWebUrl(webView.context).apply {
        Log.d(TAG, "navigateTo: $this")
      })
      is LandingPageRoute -> webView.loadUrl(route.getWebUrl(webView.context).apply {
        Log.d(TAG, "navigateTo: $this")
      })
      is EventDetailRoute -> webView.loadUrl(route.getWebUrl(webView.context).apply {
        Log.d(TAG, "navigateTo: $this")
      })
      else -> Log.w(TAG, "unsupported route: ${route::class.simpleName}")
    }
  }

  override fun navigateUp(name: String?, inclusive: Boolean) {
    Log.d(TAG, "navigateUp: $name, $inclusive")
  }

  /**
   * Returns null even after navigateTo has loaded a page, because this class keeps no record of
   * the current screen.
   */
  override fun getCurrentScreenName(): String? {
    Log.d(TAG, "getCurrentScreenName")

    return null
  }

  override fun contains(name: String): Boolean {
    Log.d(TAG, "contains: $name")

    return false
  }
}
