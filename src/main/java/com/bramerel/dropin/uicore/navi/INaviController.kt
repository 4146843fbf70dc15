/*
 * Contract for moving to a route and for stepping back in navigation.
 */
package com.bramerel.dropin.uicore.navi

abstract class INaviController {
    abstract fun navigateTo(route: AppRoute)
    abstract fun navigateUp(
        name: String? = null,
        inclusive: Boolean = true
    )
}
