/*
 * Navigates by loading the web address built for each route into the web view the controller
 * holds.
 */
package com.bramerel.dropin.uicore.navi

import com.bramerel.dropin.uicore.js.IWebView

class NaviControllerImpl(private val iWebView: IWebView) : INaviController() {
    override fun navigateTo(route: AppRoute) {
        // Each branch reads the matching webUrl extension property from RouteToUrlUtil and loads
        // that address.
        when (route) {
            is VenueDetailRoute -> iWebView.load(route.webUrl)
            is BuildingDetailRoute -> iWebView.load(route.webUrl)
            is PoiDetailRoute -> iWebView.load(route.webUrl)
            is EventDetailRoute -> iWebView.load(route.webUrl)
            is NavigationRoute -> iWebView.load(route.webUrl)
            is LandingPageRoute -> iWebView.load(route.webUrl)
        }
    }

    override fun navigateUp(
        name: String?,
        inclusive: Boolean
    ) {

    }
}
