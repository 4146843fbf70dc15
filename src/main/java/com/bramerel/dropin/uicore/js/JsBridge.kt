/*
 * Wraps an IWebView so the rest of the SDK can push data into the page as JS calls. Construction
 * initialises the web view at once. After that, each send or update method turns its arguments
 * into a JS string through a script factory and hands it to executeJs, while loadUrl just forwards
 * to load.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.DIConfig
import com.bramerel.dropin.uicore.js.inner.ContextScriptFactory
import com.bramerel.dropin.uicore.js.inner.PositioningScriptFactory
import com.bramerel.dropin.uicore.js.inner.createLocationPermissionStatusScript
import com.bramerel.dropin.uicore.log.LogUploadResult
import com.bramerel.dropin.uicore.os.PermissionStatus

/** The entry for developers to access JS code level. */
class JsBridge(private val iWebView: IWebView, diConfig: DIConfig) {

  /**
   * init runs in the constructor, before any other method can be called, so the start-of-document
   * script is registered before loadUrl. Both scripts are passed as lambdas, so the start script
   * is built from diConfig whenever the web view invokes it, and the end script is always empty.
   */
  init {
    iWebView.init(
        jsCodeInjectedAtStart = { buildString { append(formInjectConfigJsCode(diConfig)) } },
        jsCodeInjectedAtEnd = { buildString {} })
  }

  fun loadUrl(url: String) {
    iWebView.load(url)
  }

  // For iOS.
  fun iOSSendLocationToWeb(lat: Double, lon: Double, ordinal: Int?) {
    // Values are pasted straight into the template: lat 1.5, lon 2.0 and ordinal null give
    // setLocation(1.5, 2.0, null), since a null Int prints as null; trimIndent strips the leading
    // spaces.
    val jsCodeStr = """
           window.supGeolocation.setLocation(${lat}, ${lon}, ${ordinal});
        """.trimIndent()

    iWebView.executeJs(jsCodeStr)
  }

  // For iOS.
  fun iOSSendBearing(bearing: Float) {
    val jsCodeStr = """
           window.supGeolocation.setBearing(${bearing});
        """.trimIndent()

    iWebView.executeJs(jsCodeStr)
  }

  /**
   * Unlike the iOS variant, latitude and longitude may be null here, and formatting is left to
   * PositioningScriptFactory.
   */
  fun sendLocation(latitude: Double?, longitude: Double?, ordinal: Int?) {
    val jsCode =
        PositioningScriptFactory.createBramerelLocationJsCode(
            latitude = latitude, longitude = longitude, ordinal = ordinal)
    iWebView.executeJs(jsCode)
  }

  fun sendBearing(bearing: Float) {
    val jsCode = PositioningScriptFactory.createBearingJsCode(bearing = bearing)
    iWebView.executeJs(jsCode)
  }

  fun sendFeedback(code: String, message: String?, timestamp: Long) {
    val jsCode =
        PositioningScriptFactory.createFeedBackJsCode(
            code = code, message = message, timestamp = timestamp)
    iWebView.executeJs(jsCode)
  }

  fun sendToken(tokenInfo: String) {
    val jsCode = ContextScriptFactory.createTokenJsCode(json = tokenInfo)
    iWebView.executeJs(jsCode)
  }

  fun sendPositionRecordList(list: List<String>) {
    val jsCode = PositioningScriptFactory.createLocalRecordListJsCode(list = list)
    iWebView.executeJs(jsCode)
  }

  fun sendPositionRecordUploadResult(result: List<LogUploadResult>) {
    val jsCode =
        PositioningScriptFactory.createLocalRecordUploadResultJsCode(result = result)
    iWebView.executeJs(jsCode)
  }

  fun updateLocationPermissionStatus(status: PermissionStatus) {
    val jsCode = createLocationPermissionStatusScript(status = status.code)
    iWebView.executeJs(jsCode)
  }
}
