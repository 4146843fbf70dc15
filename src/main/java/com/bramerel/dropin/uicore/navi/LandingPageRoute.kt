/*
 * Route to the landing page, with optional venue ids that are sent as a query parameter.
 */
package com.bramerel.dropin.uicore.navi

class LandingPageRoute(internal val venueIds: List<String> = emptyList()) : AppRoute
