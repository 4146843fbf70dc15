/*
 * Holds one IWebView and, for each venue-page interception switch, builds a script with the
 * matching createInterceptVenue* function and runs it in that view. Call init first: before init
 * and after destroy the field is null, so every switch call does nothing and sends no script. Each
 * call sends a script for the state it is given and keeps no record of earlier calls.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueGotoBuilding
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueGotoCategory
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueGotoEvent
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueGotoKeywordSearch
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueOnClose

internal class VenuePageInterceptorImpl : VenuePageInterceptor {
    /**
     * This is the only state in the class, and all six intercept methods read it; only init and
     * destroy write it.
     */
    private var iWebView: IWebView? = null

    override fun destroy() {
        this.iWebView = null
    }

    override fun init(iWebView: IWebView) {
        this.iWebView = iWebView
    }

    /**
     * A null intercept is turned into false by the elvis operator, so passing null sends the same
     * script as passing false.
     */
    override fun interceptVenueGotoBuilding(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptVenueGotoBuilding(intercept ?: false))
    }

    override fun interceptVenueGotoCategory(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptVenueGotoCategory(intercept ?: false))
    }

    override fun interceptVenueGotoEvent(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptVenueGotoEvent(intercept ?: false))
    }

    override fun interceptVenueGotoKeywordSearch(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptVenueGotoKeywordSearch(intercept ?: false))
    }

    override fun interceptVenueGotoPoi(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptVenueGotoPoi(intercept ?: false))
    }

    override fun interceptVenueOnClose(intercept: Boolean?) {
        // Closing is switched like the goto methods: createInterceptVenueOnClose(true) passes the
        // name "useCustomVenuePageClose" and true to formatAndroidInterceptJsListener, and the
        // result is run in the view.
        iWebView?.executeJs(createInterceptVenueOnClose(intercept ?: false))
    }
}
