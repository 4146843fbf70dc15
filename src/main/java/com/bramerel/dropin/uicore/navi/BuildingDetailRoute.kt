/*
 * Route to a building's detail page, keyed by the building id string.
 */
package com.bramerel.dropin.uicore.navi

class BuildingDetailRoute(internal val buildingId: String) : AppRoute
