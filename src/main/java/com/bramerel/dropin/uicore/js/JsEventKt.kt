/*
 * Defines the integer operation codes for page actions. Each page owns a block of one hundred,
 * made of a private base code plus a small offset, so an action's page follows from its hundreds
 * digit. All values defined here are distinct.
 */
package com.bramerel.dropin.uicore.js

// Operation code rule
// 1XX landing page
// 2XX venue
// 3XX building
// 4XX event
// 5XX poi
// 6XX global search

private const val LANDING_PAGE_BASE_CODE = 100
/**
 * Bases are 100 apart, so offsets from 1 to 99 stay inside their own page's block.
 */
private const val VENUE_BASE_CODE = 200
private const val BUILDING_BASE_CODE = 300
private const val EVENT_BASE_CODE = 400
private const val POI_BASE_CODE = 500
private const val SEARCH_BASE_CODE = 600

// Landing page
const val LANDING_PAGE_GOTO_VENUE =
    LANDING_PAGE_BASE_CODE + 1 // 101
/**
 * Landing page codes continue upward from 101: this one is 102, and the series ends at
 * LANDING_PAGE_GOTO_EVENT, which is 105.
 */
const val LANDING_PAGE_GOTO_BUILDING = LANDING_PAGE_BASE_CODE + 2
const val LANDING_PAGE_GOTO_CATEGORY = LANDING_PAGE_BASE_CODE + 3
const val LANDING_PAGE_GOTO_POI = LANDING_PAGE_BASE_CODE + 4
const val LANDING_PAGE_GOTO_EVENT = LANDING_PAGE_BASE_CODE + 5

// Venue
const val VENUE_GOTO_BUILDING = VENUE_BASE_CODE + 1 // 201
const val VENUE_GOTO_CATEGORY = VENUE_BASE_CODE + 2
const val VENUE_GOTO_POI = VENUE_BASE_CODE + 3
const val VENUE_GOTO_EVENT = VENUE_BASE_CODE + 4 // 204
const val VENUE_SHARE_LOCATION = VENUE_BASE_CODE + 5
const val VENUE_SHARE_VENUE = VENUE_BASE_CODE + 6 // 206

// Building
const val BUILDING_GOTO_CATEGORY =
    BUILDING_BASE_CODE + 1 // 301
const val BUILDING_GOTO_POI = BUILDING_BASE_CODE + 2
const val BUILDING_SHARE_BUILDING = BUILDING_BASE_CODE + 3
const val BUILDING_SHARE_LOCATION = BUILDING_BASE_CODE + 4 // 304
const val BUILDING_DIRECTION = BUILDING_BASE_CODE + 5 // 305

// Event
const val EVENT_SHARE_EVENT =
    EVENT_BASE_CODE + 1 // 401
const val EVENT_SHARE_LOCATION = EVENT_BASE_CODE + 2
const val EVENT_DIRECTION = EVENT_BASE_CODE + 3 // 403

// Poi
const val POI_SHARE_POI = POI_BASE_CODE + 1 // 501
const val POI_SHARE_LOCATION = POI_BASE_CODE + 2 // 502
const val POI_DIRECTION = POI_BASE_CODE + 3 // 503

// Global search
const val SEARCH_GOTO_BUILDING = SEARCH_BASE_CODE + 1 // 601
const val SEARCH_GOTO_EVENT = SEARCH_BASE_CODE + 2 // 602
const val SEARCH_GOTO_CATEGORY = SEARCH_BASE_CODE + 3 // 603
const val SEARCH_GOTO_POI = SEARCH_BASE_CODE + 4 // 604

// back press
const val VENUE_BACK_PRESS = VENUE_BASE_CODE + 99
const val BUILDING_BACK_PRESS = BUILDING_BASE_CODE + 99
const val EVENT_BACK_PRESS = EVENT_BASE_CODE + 99
const val POI_BACK_PRESS = POI_BASE_CODE + 99
