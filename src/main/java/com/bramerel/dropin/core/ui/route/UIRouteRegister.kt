package com.bramerel.dropin.core.ui.route

/**
 * A simple [UIRouteObservable] implementation that records the current UI route and allows users to check it.
 */
open class UIRouteRegister : UIRouteObservable {
    private var currentUIRoute = ""
    /**
     * Exact, case-sensitive match against the last route passed to updateRoute.
     */
    fun equalsRoute(route: String): Boolean = currentUIRoute == route

    override fun updateRoute(route: String) {
        this.currentUIRoute = route
    }
}
