/*
 * Passes keyword-search flags to the page as scripts, which the outer create functions build and
 * executeJs runs on the IWebView from init. Nothing is kept here, so a later init to a different
 * view does not replay earlier flags.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.outer.createInterceptKeywordSearchGotoCategory
import com.bramerel.dropin.uicore.js.outer.createInterceptKeywordSearchGotoEvent
import com.bramerel.dropin.uicore.js.outer.createInterceptKeywordSearchGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptKeywordSearchOnClose

internal class KeywordSearchPageInterceptorImpl : KeywordSearchPageInterceptor {

    /**
     * The only reference to the page; destroy sets it back to null without sending any script.
     */
    private var iWebView: IWebView? = null

    override fun destroy() {
        iWebView = null
    }

    override fun init(iWebView: IWebView) {
        this.iWebView = iWebView
    }

    override fun interceptKeywordSearchOnClose(intercept: Boolean?) {
        // Example: with intercept = null, intercept == true is false, so
        // createInterceptKeywordSearchOnClose(false) is the script that runs.
        iWebView?.executeJs(createInterceptKeywordSearchOnClose(intercept == true))
    }

    override fun interceptKeywordSearchGotoCategory(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptKeywordSearchGotoCategory(intercept == true))
    }

    override fun interceptKeywordSearchGotoPoi(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptKeywordSearchGotoPoi(intercept == true))
    }

    override fun interceptKeywordSearchGotoEvent(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptKeywordSearchGotoEvent(intercept == true))
    }
}
