/*
 * Applies landing-page and global-search flags by turning each one into a script with its outer
 * create function and running it on the IWebView attached by init. Call order matters only for the
 * lifecycle: a flag set before init or after destroy is lost, because the safe call skips it and
 * no value is queued for later.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.outer.createInterceptGlobalSearchGotoBuilding
import com.bramerel.dropin.uicore.js.outer.createInterceptGlobalSearchGotoCategory
import com.bramerel.dropin.uicore.js.outer.createInterceptGlobalSearchGotoEvent
import com.bramerel.dropin.uicore.js.outer.createInterceptGlobalSearchGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptGlobalSearchGotoVenue
import com.bramerel.dropin.uicore.js.outer.createInterceptLandingPageGotoVenue

internal class LandingPageInterceptorImpl : LandingPageInterceptor {

    /**
     * A second init replaces it, so later flags go only to the newest view.
     */
    private var iWebView: IWebView? = null

    override fun destroy() {
        iWebView = null
    }

    override fun init(iWebView: IWebView) {
        this.iWebView = iWebView
    }

    override fun interceptGlobalSearchGotoPoi(intercept: Boolean?) {
        // null, false and true collapse to two outcomes; only true reaches the builder as true.
        iWebView?.executeJs(createInterceptGlobalSearchGotoPoi(intercept == true))
    }

    override fun interceptGlobalSearchGotoEvent(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptGlobalSearchGotoEvent(intercept == true))
    }

    override fun interceptGlobalSearchGotoCategory(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptGlobalSearchGotoCategory(intercept == true))
    }

    override fun interceptGlobalSearchGotoVenue(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptGlobalSearchGotoVenue(intercept == true))
    }

    override fun interceptGlobalSearchGotoBuilding(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptGlobalSearchGotoBuilding(intercept == true))
    }

    override fun interceptLandingPageGotoVenue(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptLandingPageGotoVenue(intercept == true))
    }

}
