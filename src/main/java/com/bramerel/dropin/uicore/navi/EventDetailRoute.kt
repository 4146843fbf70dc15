/*
 * Route to an event's detail page, keyed by the event id string.
 */
package com.bramerel.dropin.uicore.navi

class EventDetailRoute(internal val eventId: String) : AppRoute
