package com.bramerel.dropin.uicore.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.util.Log
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import com.bramerel.dropin.uicore.api.DIConfig
import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.JsBridge
import com.bramerel.dropin.uicore.js.adapter.BridgeMapAdapter
import com.bramerel.dropin.uicore.js.inner.createLocationPermissionStatusScript
import com.bramerel.dropin.uicore.log.LogUploadResult
import com.bramerel.dropin.uicore.os.AppContextHolder
import com.bramerel.dropin.uicore.os.PermissionStatus
import com.bramerel.dropin.uicore.positioning.BramerelPositioningProvider
import com.bramerel.dropin.uicore.positioning.NativeLocation
import com.bramerel.dropin.uicore.positioning.PositioningListener
import com.bramerel.dropin.uicore.positioning.UserMode
import com.bramerel.positioning.api.positioning.PositioningState

/**
 * The view of Bramerel' indoor map, which is a subclass of [View]. This view shows the map, provides
 * functionality such as interacting with map data & indoor positioning, and contains other internal functionality
 * such as bridge between webview and native & logging.
 *
 * @constructor Create empty DropInView
 *
 * @param context BramerelMap Context.
 */
public class DropInView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : LifecycleFrameLayout(context, attrs, defStyleAttr) {

    private val tag = "DropInView"

    // NoConnectionScreen is shown in place of the web view when the page fails to load.
    private val noConnectionScreen = NoConnectionScreen(context)
    private lateinit var webView: BramerelWebView
    private var jsBridge: JsBridge? = null
    /**
     * Set once destroy has run; later destroy calls return early because the web view is already
     * removed and destroyed.
     */
    private var isObjectRecycled = false

    /**
     * The provider is created on first use, not when the view is constructed.
     */
    private val bramerelPositioningProvider by lazy {
        BramerelPositioningProvider(context)
    }

    /**
     * Implement the methods of [BramerelWebView.LoadCallback] to deal with page error or finished.
     */
    private val onUrlConnectionListener = object : BramerelWebView.LoadCallback {
        override fun onLoadFinished() {
            updateWebLocationPermissionStatus()
        }

        override fun onLoadFailed() {
            // The failed page is hidden and the no-connection screen is shown in its place.
            webView.visibility = GONE
            noConnectionScreen.visibility = VISIBLE
        }
    }

    /**
     * Implement the methods of [PositioningListener] to deal with positioning state's change.
     */
    private val positioningListener = object : PositioningListener {
        override fun onLocationChanged(location: NativeLocation) {
            jsBridge?.sendLocation(location.latitude, location.longitude, location.ordinal)
        }

        override fun onMessage(code: String, message: String?) {
            Log.e("AndroidNative", "code = $code, message = $message")
            jsBridge?.sendFeedback(code, message, System.currentTimeMillis())

            // These two codes mean location permission is missing, so the page is also told
            // DENIED, not just sent the feedback.
            if (listOf("PERMISSION_DENIED", "FINE_LOCATION_PERMISSION_NOT_PROVIDED").contains(code)) {
                jsBridge?.updateLocationPermissionStatus(PermissionStatus.DENIED)
            }
        }

        override fun onBearingChanged(bearing: Float) {
            jsBridge?.sendBearing(bearing)
        }

        override fun onLogsUpdated(result: List<LogUploadResult>) {
            jsBridge?.sendPositionRecordUploadResult(result)
        }
    }

    @CallSuper
    override fun onCreate() {
        super.onCreate()
    }

    // When the host activity switch to background, stop positioning
    @CallSuper
    override fun onStop() {
        super.onStop()

        stopPositioning()
    }

    // Resume positioning when coming back from the stopped state
    @CallSuper
    override fun onStart() {
        super.onStart()
        // Positioning restarts only when returning from stopped, not on the first start; the first
        // start needs an explicit startPositioning call.
        if (previousLifecycleState == LifecycleState.ON_STOPPED) {
            startPositioning()
        }

        // Permission may have changed while the app was away, so the page is refreshed on every
        // start.
        updateWebLocationPermissionStatus()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        // The guard flag makes this safe to combine with a manual destroy call.
        this.destroy()
    }

    private fun initializeJsBridge(iWebView: IWebView, diConfig: DIConfig) {
        jsBridge = JsBridge(iWebView, diConfig)
    }

    /**
     * Destroy the view & components of the indoor map SDK.
     *
     */
    public fun destroy() {
        if (isObjectRecycled) {
            return
        }
        // The client is stopped before its listener is removed. Clearing the references makes
        // later calls through ?. do nothing.
        bramerelPositioningProvider.run {
            positioningClient?.stop()
            positioningClient?.removePositioningListener(positioningListener)
            positioningClient = null
            issueReportClient?.removeIssueReportListener(issueReportListener)
            issueReportClient = null
            contextRef.clear()
        }

        // Listener callbacks after this point go through jsBridge?. and are ignored.
        jsBridge = null
        // Requires createWebView to have run first; otherwise the lateinit webView throws.
        removeView(webView)

        // clean cache and release resources
        webView.destroySelf()
        System.gc()

        removeView(noConnectionScreen)
        isObjectRecycled = true
    }

    /**
     * Add the web view and the no-connection screen to this view.
     *
     */
    public fun bindViews() {
        // Call only after createWebView. The no-connection screen sits above the web view and
        // stays hidden until a load fails.
        addView(webView)
        addView(noConnectionScreen)
        noConnectionScreen.visibility = GONE
    }

    /**
     * Create a customized [IWebView] implementation with special functionality according to SDK users.
     *
     * @param bridgeMap Bridge map with methods that are supposed to be called on Android native.
     * @param diConfig Config that contains initialization parameter.
     *
     * @return Custom [IWebView] implementation.
     */
    public fun createWebView(
        diConfig: DIConfig,
        bridgeMap: Map<String, BridgeMapAdapter>,
    ): IWebView {
        webView = BramerelWebView(
            context, diConfig, bridgeMap, onUrlConnectionListener
        )
        // Each call replaces the bridge, so it always targets the newest web view.
        initializeJsBridge(webView, diConfig)
        return webView
    }

    private fun updateWebLocationPermissionStatus() {
        // Can run from onStart before any web view exists, so it does nothing in that case.
        if (::webView.isInitialized.not()) return
        val context = AppContextHolder.context

        // The status is authorized only when both fine and coarse location are granted. A missing
        // app context counts as denied.
        val hasLocationPermission = if (context != null) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            false
        }
        webView.executeJs(
            createLocationPermissionStatusScript(
                if (hasLocationPermission) PermissionStatus.AUTHORIZED.code else PermissionStatus.DENIED.code
            )
        )
    }

    /**
     * Notify indoor map SDK that we have switched to a new token.
     *
     * @param data the data
     */
    public fun notifyWebRefreshToken(data: String) {
        jsBridge?.sendToken(data)
    }

    /**
     * Start the positioning service.
     *
     */
    public fun startPositioning() {
        // Running means the provider state is one of its active states; this check prevents a
        // second start.
        val isRunning = bramerelPositioningProvider.activeStates.contains(bramerelPositioningProvider.state.value)
        if (isRunning) {
            Log.i("AndroidNative", "Position has been running")
        }
        if (!isRunning) {
            // stopPositioning clears the callback, so it is restored and the listener re-attached
            // before any start.
            bramerelPositioningProvider.positioningCallback = positioningListener
            bramerelPositioningProvider.positioningClient?.addPositioningListener(bramerelPositioningProvider.positioningListener)

            // A restart cut short by going to background resumes its countdown instead of starting
            // the client directly.
            if (bramerelPositioningProvider.restartHandler.restartInProgress.get()) {
                bramerelPositioningProvider.restartHandler.run {
                    Log.i("AndroidNative", "Restore to restart positioning.")
                    // 重啟定位 - 服務重新啟動
                    restartState.resumeTime = System.currentTimeMillis()
                    // This simplifies to resumeTime - lastFailureTime (when the restart was
                    // scheduled), so background time counts. E.g. failure 0, suspend 3000, resume
                    // 5000 gives 5000 ms. With a 10000 ms interval,
                    // the timer then runs for 5000 ms.
                    val elapsedTime = restartState.run {
                        suspendTime - lastFailureTime +
                                (resumeTime - suspendTime)
                    }
                    if (elapsedTime < restartIntervalMillis) {
                        launchRestartTimer(restartIntervalMillis - elapsedTime)
                    } else {
                        // The interval has already passed, so the restart happens immediately.
                        this.callback.onRestart()
                    }
                }
            } else if (bramerelPositioningProvider.positioningClient?.start() == true) {
                Log.i("AndroidNative", "Start Positioning successfully")
            }
        }
    }

    /**
     * Stop the positioning service.
     *
     */
    public fun stopPositioning() {
        val isRunning = bramerelPositioningProvider.activeStates.contains(bramerelPositioningProvider.state.value)
        if (isRunning) {
            Log.i("AndroidNative", "Position has been running")
        }
        // stop is only called on a running client. The result is only used for logging.
        if (isRunning && bramerelPositioningProvider.positioningClient?.stop() == true) {
            Log.i("AndroidNative", "Stop Positioning successfully")
        }
        // Cleared even when not running, so no messages are forwarded while stopped.
        bramerelPositioningProvider.positioningCallback = null

        // Records when the pending restart was suspended and cancels its timer; startPositioning
        // later resumes from this time.
        if (bramerelPositioningProvider.restartHandler.restartInProgress.get()) {
            bramerelPositioningProvider.restartHandler.run {
                Log.i("AndroidNative", "Suspend to restart positioning.")
                // 重啟定位 - app lifecycle監聽，切走後台暫停
                restartState.suspendTime = System.currentTimeMillis()
                restartJob?.cancel()
            }
        }
    }

    /**
     * Re-locate the user.
     *
     */
    public fun refreshLocation() {
        // A stopped or stopping client cannot refresh, so it is started instead.
        if (listOf(
                PositioningState.STOPPING, PositioningState.STOPPED
            ).contains(bramerelPositioningProvider.state.value)
        ) {
            bramerelPositioningProvider.positioningClient?.start()
        } else {
            bramerelPositioningProvider.positioningClient?.refreshLocation()
        }
    }
    /**
     * Set UserMode for different user roles.
     *
     * @param mode [UserMode] for user
     */
    public fun setUserMode(mode: UserMode) {
        when (mode) {
            // NORMAL maps to the positioning library's PEDESTRIAN mode.
            UserMode.NORMAL -> bramerelPositioningProvider.positioningClient?.setUserMode(
                com.bramerel.positioning.api.positioning.UserMode.PEDESTRIAN
            )

            UserMode.WHEELCHAIR -> bramerelPositioningProvider.positioningClient?.setUserMode(
                com.bramerel.positioning.api.positioning.UserMode.WHEELCHAIR
            )

        }
    }

    /**
     * Upload positioning logs.
     *
     * @param preUploadLogs List<String>: Pre-upload logs, a list of records for uploading positioning data
     */
    public fun uploadLoggers(preUploadLogs: List<String>) {
        bramerelPositioningProvider.uploadLogs(preUploadLogs)
    }

    public fun requestLocalRecords() {
        // Unuploaded records are sent to the page; nothing is uploaded here.
        val localRecords = bramerelPositioningProvider.getUnuploadedLogs()
        jsBridge?.sendPositionRecordList(localRecords)
    }
}
