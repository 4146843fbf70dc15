/*
 * Loads the DropIn web page in a WebView and drives the IWebView contract through a `state` field.
 * `init` registers `androidInterface` as the JavaScript object "Android", appends a native marker
 * to the user agent through `applyUserAgent`, and installs `bramerelWebViewClient`. That client
 * moves `state` from WAITING to LOADING on page start, running the `jsScriptPlug` pre-injection
 * scripts. On page finish it runs the after-injection scripts, sets FINISHED and notifies
 * `loadCallback`. `executeJs` runs scripts only once a page has started, and `destroySelf` ends in
 * DEAD.
 */
package com.bramerel.dropin.uicore.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bramerel.dropin.uicore.api.DIConfig
import com.bramerel.dropin.uicore.js.AndroidInterface
import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.JsMessage
import com.bramerel.dropin.uicore.js.JsScriptPlug
import com.bramerel.dropin.uicore.js.WebViewRequest
import com.bramerel.dropin.uicore.js.WebViewResponse
import com.bramerel.dropin.uicore.js.adapter.BridgeMapAdapter
import com.bramerel.dropin.uicore.model.toInternalConfig
import com.bramerel.dropin.uicore.navi.WEB_URL
import com.bramerel.dropin.uicore.model.toJson

/**
 * 加载 DropIn 网页, 并在页面开始和结束加载时注入 JS 脚本
 */
@SuppressLint("NewApi")
class BramerelWebView(
    context: Context,
    diConfig: DIConfig,
    bridgeMap: Map<String, BridgeMapAdapter>,
    private val loadCallback: LoadCallback?
) : WebView(context), IWebView {


    interface LoadCallback {
        fun onLoadFinished()
        fun onLoadFailed()
    }

    private val tag = javaClass.simpleName

    /**
     * Starts as WAITING and changes only in the client's page callbacks and in `destroySelf`;
     * `executeJs` reads it to decide whether to run anything.
     */
    override var state = IWebView.State.WAITING

    /**
     * The JavaScript interface is removed before `destroy()`; once DEAD, any later `executeJs`
     * call is ignored.
     */
    override fun destroySelf() {
        removeJavascriptInterface("Android")
        removeAllViews()
        destroy()
        state = IWebView.State.DEAD
    }

    /**
     * Bound to the WebView's own looper, so `evaluateJavascript` runs on that thread even when
     * `executeJs` is called from another one.
     */
    private val webViewHandler by lazy {
        Handler(webViewLooper)
    }

    private val androidInterface by lazy {
        AndroidInterface(bridgeMap)
    }

    /**
     * Built on first use, normally the first page start, from the config converted to JSON
     * together with the bridge map.
     */
    private val jsScriptPlug by lazy {
        JsScriptPlug(diConfig.toInternalConfig().toJson(), bridgeMap)
    }

    /**
     * Calls made before the first page start or after destruction are dropped, not queued; both
     * LOADING and FINISHED let the script run.
     */
    override fun executeJs(js: String) {
        if (state == IWebView.State.WAITING) {
            return
        }
        if (state == IWebView.State.DEAD) {
            return
        }
        webViewHandler.post {
            evaluateJavascript(js, null)
        }
    }


    /**
     * Must run before `load`; without the client, no page callbacks fire, no scripts are injected
     * and `state` stays WAITING, so `executeJs` ignores everything.
     */
    override fun init(jsCodeInjectedAtStart: () -> String, jsCodeInjectedAtEnd: () -> String) {
        addJavascriptInterface(androidInterface, "Android")
        applyUserAgent(this, "${settings.userAgentString} Acme-Android-Native")
        // callBack
        this.webViewClient = bramerelWebViewClient
    }


    override fun setOnJsPostMessageListener(listener: (JsMessage) -> Unit) {}

    override fun setRequestInterceptor(interceptor: (WebViewRequest) -> WebViewResponse?) {}

    override fun load(url: String) {
        this.loadUrl(url)
    }

    companion object {
        const val defaultFlags = 0
    }

    private val bramerelWebViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            // WebView 加载完成
            System.out.println("BramerelWebView onPageFinished");
            super.onPageFinished(view, url)
            // The after-injection scripts are issued before the state becomes FINISHED and before
            // the finish callback fires.
            jsScriptPlug.afterInject().forEach {
                evaluateJavascript(it, null)
            }
            state = IWebView.State.FINISHED
            loadCallback?.onLoadFinished()

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // WebView 开始加载网页
            System.out.println("BramerelWebView onPageStarted");
            // LOADING is set first, so `executeJs` calls from here on are posted to the WebView.
            state = IWebView.State.LOADING
            super.onPageStarted(view, url, favicon)
            // 插入JS脚本
            jsScriptPlug.preInject().forEach {
                evaluateJavascript(it, null)
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Only failures of the main page are reported; errors on subresources are ignored, and
            // `state` is left unchanged either way.
            if (request != null && request.isForMainFrame) {
                loadCallback?.onLoadFailed()
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // 链接属于 DropIn 页面时按默认逻辑处理
            if (url != null && isDropInUrl(url)) {
                return super.shouldOverrideUrlLoading(view, url)
            }
            // 其他链接通过分享 Intent 交给外部应用
            if (url != null) {
                // FLAG_ACTIVITY_NEW_TASK is required because this context may not be an Activity.
                context.apply {
                    val intent = Intent()
                    //执行动作
                    intent.action = Intent.ACTION_SEND
                    //分享的文本
                    intent.putExtra(Intent.EXTRA_TEXT, url)
                    intent.type = "text/plain"
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
            // True blocks the WebView from navigating, so a non-DropIn link, or a null URL, never
            // opens inside the page.
            return true
        }

        // Matches only the scheme and the host, not the port or path; for example, an http link on
        // the same host as WEB_URL fails and is shared instead.
        private fun isDropInUrl(url: String): Boolean {
            val uri = Uri.parse(url)
            return "https".equals(uri.scheme, ignoreCase = true) &&
                Uri.parse(WEB_URL).host.equals(uri.host, ignoreCase = true)
        }
    }
}
