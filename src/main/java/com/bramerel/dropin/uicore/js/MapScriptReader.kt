/*
 * Produces map scripts for going to a poi, event, venue, building or location. When a listener
 * exists, it also adds one intercept script per target, built from the matching useCustom method.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.event.MapEventListener
import com.bramerel.dropin.uicore.js.outer.createInterceptMapGotoBuilding
import com.bramerel.dropin.uicore.js.outer.createInterceptMapGotoEvent
import com.bramerel.dropin.uicore.js.outer.createInterceptMapGotoLocation
import com.bramerel.dropin.uicore.js.outer.createInterceptMapGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptMapGotoVenue
import com.bramerel.dropin.uicore.js.outer.createMapGotoBuilding
import com.bramerel.dropin.uicore.js.outer.createMapGotoEvent
import com.bramerel.dropin.uicore.js.outer.createMapGotoLocation
import com.bramerel.dropin.uicore.js.outer.createMapGotoPoi
import com.bramerel.dropin.uicore.js.outer.createMapGotoVenue

class MapScriptReader(private val listener: MapEventListener?) : JsScriptReader {
    /**
     * A new list is built on each call, so the listener is queried again every time.
     */
    override fun read(): List<String> {
        return ArrayList<String>().also {
            it.addAll(
                listOf(
                    createMapGotoPoi(),
                    createMapGotoEvent(),
                    createMapGotoVenue(),
                    createMapGotoBuilding(),
                    createMapGotoLocation()
                )
            )
            // Intercepts follow the fixed scripts in the same target order, so read returns ten
            // strings with a listener and five with null.
            listener?.let { l ->
                it.add(createInterceptMapGotoPoi(l.useCustomPoiPage()))
                it.add(createInterceptMapGotoEvent(l.useCustomEventPage()))
                it.add(createInterceptMapGotoVenue(l.useCustomVenuePage()))
                it.add(createInterceptMapGotoBuilding(l.useCustomBuildingPage()))
                it.add(createInterceptMapGotoLocation(l.useCustomLocationPage()))
            }
        }
    }
}
