package com.bramerel.dropin.uicore

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.bramerel.dropin.uicore.api.DIConfig
import com.bramerel.dropin.uicore.js.AndroidInterface
import com.bramerel.dropin.uicore.view.BramerelWebView
import com.bramerel.dropin.uicore.view.DropInView
import java.lang.reflect.Proxy
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Robolectric's web view runs no script: this one keeps every script the SDK evaluates. */
@Implements(WebView::class)
class ScriptRecordingWebView : ShadowWebView() {
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script
        super.evaluateJavascript(script, callback)
    }
}

/**
 * The drop-in as MapView joins it (DISdk(config), getView(activity)), with the web page's part played
 * here: the page's load callbacks, its calls into the Android interface, the scripts it is sent.
 */
class DropInPage(config: DIConfig = DIConfig()) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val sdk = DISdk(config)
    val view = sdk.getView(activity) as DropInView
    val webView = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<BramerelWebView>().single()
    val shadow: ScriptRecordingWebView = Shadow.extract(webView)

    /** What the page calls as `Android.*`. */
    val android get() = shadow.getJavascriptInterface("Android") as AndroidInterface

    /** Every script evaluated in the page so far, after the posted ones ran. */
    val scripts: List<String>
        get() {
            shadowOf(Looper.getMainLooper()).idle()
            return shadow.scripts
        }

    /** The page at the last loaded URL starts and finishes loading. */
    fun load(): DropInPage = apply {
        val client = shadow.webViewClient
        client.onPageStarted(webView, shadow.lastLoadedUrl, null)
        client.onPageFinished(webView, shadow.lastLoadedUrl)
    }
}

/** A listener of [type] that records each callback as "Type.name[args]" and asks for every custom page. */
fun <T> recorder(type: Class<T>, calls: MutableList<String>): T = type.cast(
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when {
            method.name.startsWith("useCustom") -> true
            method.name == "toString" -> type.simpleName
            method.name == "hashCode" -> System.identityHashCode(proxy)
            method.name == "equals" -> proxy === args?.get(0)
            else -> {
                calls += type.simpleName + "." + method.name + (args ?: emptyArray()).toList()
                if (method.returnType == Boolean::class.javaPrimitiveType) false else null
            }
        }
    }
)

/** [base] with the string resources in [settings] pointing elsewhere (e.g. at a local server). */
fun withSettings(base: Context, settings: Map<Int, String>): Context {
    val resources = object : Resources(base.assets, base.resources.displayMetrics, base.resources.configuration) {
        override fun getString(id: Int): String = settings[id] ?: super.getString(id)
    }
    return object : ContextWrapper(base) {
        override fun getResources(): Resources = resources
        override fun getApplicationContext(): Context = this
    }
}
