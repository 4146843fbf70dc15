/*
 * Builds and tracks WebViews for the SDK along two separate paths. The outer factory keeps a
 * name-keyed pool of platform WebViews: createWebView reuses or creates and registers an entry,
 * and destroyWebView tears it down and drops it. The Companion builds a fresh com.tencent.smtt
 * WebView on every call and never pools it. Each Companion-built view gets a client that injects
 * the DI config when its first page starts and the click-event scripts when that page finishes.
 */
package com.bramerel.dropin.core.webview

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebView
import com.bramerel.dropin.core.bridge.injectAppEventOfEmailClickScript
import com.bramerel.dropin.core.bridge.injectAppEventOfSharePoiClickScript
import com.bramerel.dropin.core.bridge.injectAppEventOfShareBuildingClickScript
import com.bramerel.dropin.core.bridge.injectAppEventOfShareEventClickScript
import com.bramerel.dropin.core.bridge.injectAppEventOfShareLocationClickScript
import com.bramerel.dropin.core.bridge.injectAppEventOfShareVenueClickScript
import com.bramerel.dropin.core.bridge.injectAppEventOfTelephoneClickScript
import com.bramerel.dropin.core.bridge.injectAppEventOfUrlClickScript
import com.bramerel.dropin.core.bridge.injectDiConfig
import com.bramerel.dropin.core.utils.logD
import com.bramerel.dropin.core.utils.logW
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import java.util.concurrent.atomic.AtomicReference

internal object BramerelWebViewFactory {

  /**
   * Each Companion-built client only moves forward through these states, so its injections run
   * only for the first page load; later navigations find LOAD_FINISHED and skip them.
   */
  private enum class WebViewClientState {
    IDLE,
    STARTED,
    LOAD_FINISHED
  }

  /**
   * A name maps to at most one WebView, and the entry stays until destroyWebView removes it.
   */
  private val webViewPool = mutableMapOf<String, WebView>()

  /**
   * Only reads the pool; the entry stays in place.
   */
  private fun pollWebView(name: String) = webViewPool[name]

  private fun addWebView(name: String, webView: WebView) {
    webViewPool[name] = webView
  }

  fun createWebView(context: Context, name: String): WebView {
    // A pooled view for this name is returned as is, and the passed context is then unused. A new
    // view is built on the application context, so the pooled view keeps no reference to the
    // caller's context, and it is registered before being returned.
    return pollWebView(name) ?: WebView(context.applicationContext).apply {
      applyDefaultSettings(this, "Bramerel-Android-Native", true)
      webViewClient = GlobalWebViewClient()
      webChromeClient = GlobalWebChromeClient()
      addWebView(name, this)
    }
  }

  /**
   * Does nothing for an unknown name; otherwise the removal lets the next createWebView with this
   * name build a fresh view.
   */
  fun destroyWebView(name: String) {
    pollWebView(name)?.let {
      it.destroy()
      System.gc()
      webViewPool.remove(name)
    }
  }

  object Companion {
    /**
     * Unlike the outer createWebView, this uses the given context as passed and returns a new,
     * unpooled view each time.
     */
    fun createWebView(context: Context): com.tencent.smtt.sdk.WebView {
      com.tencent.smtt.sdk.WebView(context).apply {
        // The instance's toString serves as the log tag, so log lines from different views can be
        // told apart.
        val tag = this.toString()
        this.settings.apply {
          this.javaScriptEnabled = true
          this.domStorageEnabled = true
          // Keeps the engine's default user agent and appends the native marker to it.
          this.setUserAgent("${this@apply.settings.userAgentString} Bramerel-Android-Native")
          this.setGeolocationEnabled(true)
        }

        webViewClient = object : com.tencent.smtt.sdk.WebViewClient() {
          private val currentState = AtomicReference(WebViewClientState.IDLE)
          override fun onPageStarted(view: com.tencent.smtt.sdk.WebView?,
              url: String?, favicon: Bitmap?) {
            Log.d("TAG", "onPageStarted()")

            // Any start after the first returns here, before both the injection and the super
            // call.
            if (currentState.get() != WebViewClientState.IDLE) {
              return
            }

            Log.d("TAG", "onPageStarted() injected!")

            // The config goes in at the first page start, while the click scripts wait for
            // onPageFinished.
            view?.injectDiConfig(DropInUISDKImpl.diConfig)
            super.onPageStarted(view, url, favicon)
            currentState.set(WebViewClientState.STARTED)
          }

          override fun onPageFinished(view: com.tencent.smtt.sdk.WebView?, url: String?) {
            Log.d("TAG", "onPageFinished(), url = $url")

            // Only a finish that follows the first start injects. If a finish arrives while the
            // state is still IDLE, no scripts are injected, and the state still becomes
            // LOAD_FINISHED, so this view never gets any injection.
            if (currentState.get() == WebViewClientState.STARTED) {
              //  注入电话处理
              Log.d("TAG", "onPageFinished() injected!, url = $url")

              view?.injectAppEventOfTelephoneClickScript()
              //  注入邮件处理
              view?.injectAppEventOfEmailClickScript()
              //  注入url处理
              view?.injectAppEventOfUrlClickScript()

              //  注入位置引擎分享相关监听
              view?.injectAppEventOfShareVenueClickScript()
              view?.injectAppEventOfShareBuildingClickScript()
              view?.injectAppEventOfSharePoiClickScript()
              view?.injectAppEventOfShareEventClickScript()
              view?.injectAppEventOfShareLocationClickScript()
            }

            super.onPageFinished(view, url)
            // This is set on every finish, which is what blocks the injections on later loads.
            currentState.set(WebViewClientState.LOAD_FINISHED)
          }

          override fun onReceivedError(
            view: com.tencent.smtt.sdk.WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
          ) {
            super.onReceivedError(view, request, error)
            // Only the error description is logged.
            logW("onReceivedError: ${error?.description}", tag)
          }
        }

        // Each override first calls the base class method and then logs with the view's tag.
        webChromeClient = object : com.tencent.smtt.sdk.WebChromeClient() {
          override fun onPermissionRequest(request: PermissionRequest?) {
            super.onPermissionRequest(request)
            logD("onPermissionRequest: $request", tag)
          }

          override fun onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt()
            logD("onGeolocationPermissionsHidePrompt", tag)
          }

          override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissionsCallback?
          ) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)
            logD("onGeolocationPermissionsShowPrompt: $origin", tag)
          }
        }
        // Returns from createWebView itself, inside apply, so the result of apply is never used.
        return this
      }
    }
  }
}
