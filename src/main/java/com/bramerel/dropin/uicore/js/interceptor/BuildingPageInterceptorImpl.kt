/*
 * Forwards each building-page flag to the web layer: the matching create function from the outer
 * package turns the flag into a script string, and executeJs runs it on the stored IWebView. init
 * must run before any flag call, because calls made before it or after destroy reach no view and
 * are dropped without error. No flag is kept here, so after a new init the caller must send flags
 * again.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingDirection
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingGotoCategory
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingGotoEvent
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingGotoKeywordSearch
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingOnClose

internal class BuildingPageInterceptorImpl : BuildingPageInterceptor {

    /**
     * Set by init and cleared by destroy; while it is null, every flag method below is a no-op.
     */
    private var iWebView: IWebView? = null

    override fun destroy() {
        iWebView = null
    }

    override fun init(iWebView: IWebView) {
        this.iWebView = iWebView
    }

    override fun interceptBuildingOnClose(intercept: Boolean?) {
        // intercept == true folds null into false, so interceptBuildingOnClose(null) builds the
        // same script as interceptBuildingOnClose(false).
        iWebView?.executeJs(createInterceptBuildingOnClose(intercept == true))
    }

    override fun interceptBuildingDirection(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptBuildingDirection(intercept == true))
    }

    override fun interceptBuildingGotoCategory(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptBuildingGotoCategory(intercept == true))
    }

    override fun interceptBuildingGotoKeywordSearch(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptBuildingGotoKeywordSearch(intercept == true))
    }

    override fun interceptBuildingGotoEvent(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptBuildingGotoEvent(intercept == true))
    }

    override fun interceptBuildingGotoPoi(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptBuildingGotoPoi(intercept == true))
    }
}
