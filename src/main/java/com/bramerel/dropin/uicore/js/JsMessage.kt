/*
 * Defines the string constants used in messages between the web page and the native side, and the
 * JsMessage types that carry them. Message types are fixed "bramerel.uisdk.*" names. Parameter
 * keys are dotted "area.field" strings. A JsMessage always has a type and an action. Its payload
 * comes from the Entity subclass that is used: a typed value, nothing, or a string map.
 */
package com.bramerel.dropin.uicore.js

/**
 * Every type is "bramerel.uisdk." followed by the section name; each Section maps to one of these in
 * JsMessagePackage.
 */
const val JS_TYPE_TOOLTIPS = "bramerel.uisdk.toolTips"
const val JS_TYPE_LANDING_PAGE = "bramerel.uisdk.landing_page"
const val JS_TYPE_VENUE = "bramerel.uisdk.venue"
const val JS_TYPE_BUILDING = "bramerel.uisdk.building"
const val JS_TYPE_KEYWORD_SEARCH = "bramerel.uisdk.keyword_search"
const val JS_TYPE_CATEGORY_SEARCH = "bramerel.uisdk.category_search"
const val JS_TYPE_POI = "bramerel.uisdk.poi"
const val JS_TYPE_EVENT = "bramerel.uisdk.event"
const val JS_TYPE_NAVIGATION = "bramerel.uisdk.navigation"
const val JS_TYPE_MAP = "bramerel.uisdk.map"
const val JS_TYPE_ROUTE_PLANNING = "bramerel.uisdk.route_planning"
const val JS_TYPE_SHARE = "bramerel.uisdk.share"
const val JS_TYPE_POSITIONING = "bramerel.uisdk.positioning"
const val JS_TYPE_CONTEXT = "bramerel.uisdk.context"
const val JS_TYPE_MENU = "bramerel.uisdk.menu"
const val JS_TYPE_METRICS = "bramerel.uisdk.metrics"

/**
 * Key names "section" and "action", which match the two parts a JsMessagePackage is built from.
 */
const val JS_REACT_SECTION = "section"

const val JS_REACT_ACTION = "action"

private const val JS_TYPE_PREFIX = "bramerel.uisdk"


/**
 * Method names for starting and stopping positioning, kept apart from the type and parameter
 * constants.
 */
const val JS_CALL_START_POSITIONING = "startPositioning"
const val JS_CALL_STOP_POSITIONING = "stopPositioning"



/**
 * The part of each key before the dot does not always match a type name above; for example,
 * "position.pre_upload_logs" sits beside the "positioning" type.
 */
const val JS_PARAMETER_VENUE_INFO = "venue.info"
const val JS_PARAMETER_VENUE_ID = "venue.id"
const val JS_PARAMETER_VENUE_NAME = "venue.name"
const val JS_PARAMETER_BUILDING_INFO = "building.info"
const val JS_PARAMETER_BUILDING_ID = "building.id"
const val JS_PARAMETER_CATEGORY_INFO = "category.info"
const val JS_PARAMETER_CATEGORY_ID = "category.id"
const val JS_PARAMETER_CATEGORY_NAME = "category.name"
const val JS_PARAMETER_POI_INFO = "poi.info"
const val JS_PARAMETER_POI_ID = "poi.id"
const val JS_PARAMETER_EVENT_INFO = "event.info"
const val JS_PARAMETER_EVENT_ID = "event.id"
const val JS_PARAMETER_URL = "context.url"
const val JS_PARAMETER_TOKEN = "context.token"
const val JS_PARAMETER_LOCATION_INFO = "location.info"
const val JS_PARAMETER_SHARE_LOCATION_INFO = "share.location.info"
const val JS_PARAMETER_SHARE_LINK = "share.link"
const val JS_PARAMETER_PRE_UPLOAD_LOGS = "position.pre_upload_logs"
const val JS_PARAMETER_PHONE_NUMBER = "context.phone_number"
const val JS_PARAMETER_EMAIL = "context.email"
const val JS_PARAMETER_BUILDING_DIRECT_POINT = "building.direct_point"
const val JS_PARAMETER_POI_DIRECT_POINT = "poi.direct_point"
const val JS_PARAMETER_EVENT_DIRECT_POINT = "event.direct_point"
const val JS_PARAMETER_DATA_TRACKING_MESSAGE = "data_tracking.message"


/**
 * The constructor is private, so only the classes nested here can extend JsMessage, and every
 * message is some kind of Entity.
 */
abstract class JsMessage private constructor(
    val type: String,
    val action: String,
) {
    open class Entity<T>(
        type: String,
        action: String,
        val data: T
    ) : JsMessage(type, action)

    /**
     * A message with only a type: its action is always the empty string and its data is always
     * null.
     */
    class Empty(type: String) : Entity<Nothing?>(type, "", null)

    /**
     * The payload is a flat string-to-string map, the form that JsMessagePackage.toKVMap produces.
     */
    class KVMap(
        type: String,
        action: String,
        data: Map<String, String>
    ) : Entity<Map<String, String>>(type, action, data)
}
