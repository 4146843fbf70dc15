/*
 * Enumerates sixteen section constants; ordinals run from 0 for ToolTips to 15 for Metrics.
 */
package com.bramerel.dropin.uicore.js

enum class Section {
    ToolTips,
    LandingPage,
    Venue,
    Building,
    KeywordSearch,
    CategorySearch,
    Poi,
    Event,
    RoutePlanning,
    Navigation,
    Map,
    Share,
    Positioning,
    Context,
    Menu,
    Metrics
}
