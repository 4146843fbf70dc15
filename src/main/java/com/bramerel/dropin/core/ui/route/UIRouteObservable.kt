package com.bramerel.dropin.core.ui.route

/**
 * Told the name of each UI route the drop-in shows.
 */
interface UIRouteObservable {
    fun updateRoute(route: String)
}
