/*
 * Creates one WebView from the com.tencent.smtt SDK through BramerelWebViewFactory, passes a
 * WebViewNaviController wrapping it to the caller, and shows it through AndroidView, so navigation
 * calls act on the page on screen.
 */
package com.bramerel.dropin.core.ui.map

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.ui.route.WebViewNaviController
import com.bramerel.dropin.core.webview.HandleWebViewLifecycle
import com.bramerel.dropin.core.webview.BramerelWebViewFactory
import com.tencent.smtt.sdk.WebView

@Composable
internal fun BramerelWebView(
  modifier: Modifier = Modifier,
  onNaviControllerReady: (INaviController) -> Unit
) {
  val context = LocalContext.current
  // Inside remember, so creating the WebView and calling onNaviControllerReady happen once when
  // this composable enters composition, not on each recomposition.
  val webView = remember {
    val wv = BramerelWebViewFactory.createWebView(context.applicationContext)

    onNaviControllerReady(WebViewNaviController(wv))

    wv
  }

  HandleWebViewLifecycle(webView)

  Box {
    // Hosts the remembered WebView instance inside Compose
    AndroidView(
      modifier = modifier,
      factory = {
        webView
      }
    )
  }
}
