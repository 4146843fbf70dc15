/*
 * Combines interceptable close handling and POI interaction callbacks into one listener type,
 * adding no members of its own.
 */
package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.event.base.InterceptableCloseActionListener
import com.bramerel.dropin.uicore.event.base.PoiInteractionListener

interface CategorySearchEventListener : InterceptableCloseActionListener, PoiInteractionListener
