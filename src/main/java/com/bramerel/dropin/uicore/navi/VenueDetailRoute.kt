/*
 * Route to a venue's detail page, keyed by the venue id string.
 */
package com.bramerel.dropin.uicore.navi

class VenueDetailRoute(internal val venueId: String) : AppRoute
