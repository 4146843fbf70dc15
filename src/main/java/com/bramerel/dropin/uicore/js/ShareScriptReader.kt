/*
 * Returns nine fixed share scripts with no listener involved. For venue, building, event and poi
 * there is one script sharing the item and one sharing its location, and a general location share
 * comes last.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.js.outer.createBuildingShareBuilding
import com.bramerel.dropin.uicore.js.outer.createBuildingShareLocation
import com.bramerel.dropin.uicore.js.outer.createEventShareEvent
import com.bramerel.dropin.uicore.js.outer.createEventShareLocation
import com.bramerel.dropin.uicore.js.outer.createPoiShareLocation
import com.bramerel.dropin.uicore.js.outer.createPoiSharePoi
import com.bramerel.dropin.uicore.js.outer.createShareLocation
import com.bramerel.dropin.uicore.js.outer.createVenueShareLocation
import com.bramerel.dropin.uicore.js.outer.createVenueShareVenue

class ShareScriptReader : JsScriptReader {
    override fun read(): List<String> {
        // The order is fixed, and JsScriptPlug places this list after metrics and before common in
        // afterInject.
        return listOf(
            createVenueShareVenue(),
            createVenueShareLocation(),
            createBuildingShareBuilding(),
            createBuildingShareLocation(),
            createEventShareEvent(),
            createEventShareLocation(),
            createPoiSharePoi(),
            createPoiShareLocation(),
            createShareLocation()
        )
    }
}
