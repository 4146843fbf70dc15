/*
 * Navigation request whose start and destination points are both optional and default to null.
 */
package com.bramerel.dropin.uicore.navi

import com.bramerel.dropin.uicore.model.DestinationPoint
import com.bramerel.dropin.uicore.model.StartPoint

class NavigationRoute(internal val startPoint: StartPoint? = null, internal val destinationPoint: DestinationPoint? = null) : AppRoute
