/*
 * Groups the default display bounds, the full list of region elements and the default region
 * element into one Routes value, with no checks among them.
 */
package com.bramerel.dropin.core.ui.screen.landing

import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.RegionElement
import com.bramerel.dropin.core.ui.route.Routes

class LegacyLandingPageRoute(
    internal val defaultDisplayBounds: Bounds,
    internal val allRegionElement: List<RegionElement>,
    internal val defaultRegionElement: RegionElement
) : Routes
