/*
 * Builds a JsMessage from a Section, an action and key-value parameters. The usual order is
 * Builder(section), then addAction and addParameter calls, then create(), and finally toKVMap().
 * toKVMap turns the section into its type constant and wraps the collected parameters in a
 * JsMessage.KVMap.
 */
package com.bramerel.dropin.uicore.js

class JsMessagePackage(
    private val section: Section,
    private val action: String,
    private val data: MutableMap<String, String>
) {
    fun toKVMap(): JsMessage {
        // This when has no else branch, so every new Section value needs its own type mapping
        // here, or this will not compile.
        val type = when (section) {
            Section.ToolTips -> JS_TYPE_TOOLTIPS
            Section.LandingPage -> JS_TYPE_LANDING_PAGE
            Section.Venue -> JS_TYPE_VENUE
            Section.Building -> JS_TYPE_BUILDING
            Section.KeywordSearch -> JS_TYPE_KEYWORD_SEARCH
            Section.CategorySearch -> JS_TYPE_CATEGORY_SEARCH
            Section.Poi -> JS_TYPE_POI
            Section.Event -> JS_TYPE_EVENT
            Section.Navigation -> JS_TYPE_NAVIGATION
            Section.Map -> JS_TYPE_MAP
            Section.RoutePlanning -> JS_TYPE_ROUTE_PLANNING
            Section.Share -> JS_TYPE_SHARE
            Section.Context -> JS_TYPE_CONTEXT
            Section.Menu -> JS_TYPE_MENU
            Section.Metrics -> JS_TYPE_METRICS
            Section.Positioning -> JS_TYPE_POSITIONING
        }
        // The map passed here is the Builder's own instance, so parameters added to that Builder
        // after create() also show up in this message.
        return JsMessage.KVMap(type, action, data)
    }

    class Builder(private val section: Section) {
        /**
         * Stays the empty string if addAction is never called.
         */
        private var action = ""
        private val data = mutableMapOf<String, String>()

        fun addAction(action: String): Builder =
            apply {
                this.action = action
            }

        fun addParameter(key: String, value: String): Builder =
            apply {
                // A repeated key overwrites the earlier value, so only the last value is kept.
                this.data[key] = value
            }

        fun create(): JsMessagePackage {
            return JsMessagePackage(section, action, data)
        }
    }
}
