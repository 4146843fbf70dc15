package com.bramerel.dropin.uicore.view

import android.annotation.SuppressLint
import android.webkit.WebView

/**
 * Gives the web view the drop-in user agent and turns on what the drop-in page runs on: JavaScript
 * (the injected scripts and the Android bridge) and DOM storage.
 */
@SuppressLint("SetJavaScriptEnabled")
internal fun applyUserAgent(webView: WebView, userAgent: String) {
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        userAgentString = userAgent
    }
}
