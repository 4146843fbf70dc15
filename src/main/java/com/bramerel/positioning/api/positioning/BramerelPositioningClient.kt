/*
 * Exposes the positioning engine as one shared client per process. Each call is passed to a
 * PositioningHub built from the application context, and the hub's UI events are sent on to
 * listeners that are held only through weak references. The state the hub reports is copied into
 * an atomic reference. getState returns that copy, and locations reach listeners only while the
 * copy is RUNNING. Start and stop go through the hub's engine and return whether the engine
 * accepted the request. Step length and magnetic threshold changes are accepted only while the
 * engine reports it is stopped.
 */
package com.bramerel.positioning.api.positioning

import android.content.Context
import com.bramerel.positioning.AccessibilityMode
import com.bramerel.positioning.UiListener
import com.bramerel.positioning.PreferenceReader
import com.bramerel.positioning.LogManager
import com.bramerel.positioning.AppLogger
import com.bramerel.positioning.PositioningHub
import com.bramerel.positioning.PositioningMode2
import com.bramerel.positioning.RefreshableLocationProvider
import com.bramerel.positioning.api.UserFeedbackInfo
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import kotlin.jvm.JvmStatic
import com.bramerel.positioning.dataStore
import com.bramerel.positioning.loadStepParams
import com.bramerel.positioning.saveIntPreference
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking

class BramerelPositioningClient private constructor(context: Context) {

    private val mPositioningEngineProxy: PositioningHub
    /**
     * Listeners are held weakly, so a caller must keep its own strong reference or its listener is
     * collected and silently dropped. Copy-on-write iteration runs over a snapshot, which lets the
     * event loops remove dead references in the middle of the loop without a
     * ConcurrentModificationException.
     */
    private val bramerelPositioningListeners: CopyOnWriteArraySet<WeakReference<BramerelPositioningListener>> = CopyOnWriteArraySet()
    /**
     * Holds the last state pushed through onStateChange. It starts at STOPPED, and start and stop
     * do not change it themselves.
     */
    private val positioningStateAtomicReference: AtomicReference<PositioningState>
    override fun toString(): String {
        return "BramerelPositioningClient"
    }

    init {
        // The hub lives as long as this singleton, so it is given the application context rather
        // than a context that could keep an Activity alive.
        mPositioningEngineProxy = PositioningHub(context.applicationContext)

        positioningStateAtomicReference = AtomicReference(PositioningState.STOPPED)

        // Forwards engine events to all live listeners and drops collected references
        this.mPositioningEngineProxy.registerUiListener(object : UiListener {
            override fun onBearingChange(bearing: Float) {
                // Every callback below repeats this loop: live listeners are notified, and any
                // reference whose listener has been garbage collected is removed from the set when
                // it is reached.
                val iterator = bramerelPositioningListeners.iterator()
                while (iterator.hasNext()) {
                    val weakReferenceListener = iterator.next()
                    val listener = weakReferenceListener.get()
                    if (listener != null) {
                        listener.onBearingChange(bearing)
                    } else {
                        bramerelPositioningListeners.remove(weakReferenceListener)
                    }
                }
            }

            override fun onLocationChange(location: BramerelLocation) {
                // Locations are dropped unless the mirrored state is RUNNING, so a listener sees
                // no location while positioning is initializing or stopping.
                if (positioningStateAtomicReference.get() == PositioningState.RUNNING) {
                    val iterator = bramerelPositioningListeners.iterator()
                    while (iterator.hasNext()) {
                        val weakReferenceListener = iterator.next()
                        val listener = weakReferenceListener.get()
                        if (listener != null) {
                            listener.onLocationChange(location)
                        } else {
                            bramerelPositioningListeners.remove(weakReferenceListener)
                        }
                    }
                }
            }

            override fun onPositioningModeChange(positioningMode: PositioningMode) {
                val iterator = bramerelPositioningListeners.iterator()
                while (iterator.hasNext()) {
                    val weakReferenceListener = iterator.next()
                    val listener = weakReferenceListener.get()
                    if (listener != null) {
                        listener.onPositioningModeChange(positioningMode)
                    } else {
                        bramerelPositioningListeners.remove(weakReferenceListener)
                    }
                }
            }

            override fun onStateChange(state: PositioningState) {
                // The mirror is updated before listeners are notified, so a listener that calls
                // getState inside onStateChange already sees the new state.
                positioningStateAtomicReference.set(state)

                val iterator = bramerelPositioningListeners.iterator()
                while (iterator.hasNext()) {
                    val weakReferenceListener = iterator.next()
                    val listener = weakReferenceListener.get()
                    if (listener != null) {
                        listener.onStateChange(state)
                    } else {
                        bramerelPositioningListeners.remove(weakReferenceListener)
                    }
                }
            }

            override fun onUserFeedback(userFeedbackInfo: UserFeedbackInfo) {
                val iterator = bramerelPositioningListeners.iterator()
                while (iterator.hasNext()) {
                    val weakReferenceListener = iterator.next()
                    val listener = weakReferenceListener.get()
                    if (listener != null) {
                        // The engine's user feedback event is delivered to listeners through
                        // onFeedback.
                        listener.onFeedback(userFeedbackInfo)
                    } else {
                        bramerelPositioningListeners.remove(weakReferenceListener)
                    }
                }
            }

            override fun onWheelchairSpeedChange(speed: Float) {
                val iterator = bramerelPositioningListeners.iterator()
                while (iterator.hasNext()) {
                    val weakReferenceListener = iterator.next()
                    val listener = weakReferenceListener.get()
                    if (listener != null) {
                        listener.onWheelchairSpeedChange(speed)
                    } else {
                        bramerelPositioningListeners.remove(weakReferenceListener)
                    }
                }
            }
        })
    }

    /**
     * 添加定位变化监听器
     *
     * @param listener 定位监听器
     * @return true or false
     */
    fun addPositioningListener(listener: BramerelPositioningListener): Boolean {
        // WeakReference equality is identity, so the set alone would accept a second reference to
        // the same listener; referents are compared with == here to refuse duplicates.
        for (reference in bramerelPositioningListeners) {
            if (reference.get() == listener) {
                return false
            }
        }
        // Returns true when a new reference was added, and false above when the listener was
        // already registered.
        return bramerelPositioningListeners.add(WeakReference(listener))
    }

    /**
     * 设置用户所处的模式(行人/轮椅)
     *
     * BramerelLocation 获取示例
     *
     * 1. 当listener 触发 onStateChange, 判断是否是RUNNING
     * 2. 若收到RUNNING, 去listener onLocationChange 接口获取更新的 BramerelLocation
     *
     *
     * @param userMode the user mode to set
     * @return true or false
     */
    fun setUserMode(userMode: UserMode): Boolean {

        // The user mode is converted by constant name, so UserMode and AccessibilityMode must keep
        // matching names. The mode is queued as a pending request rather than applied here.
        return mPositioningEngineProxy.positioningEngine.locateTask.setPendingRequest(AccessibilityMode.valueOf(userMode.name))
    }

    /**
     * 手动设置一个定位位置
     *
     * @param bramerelLocation set location to start positioning
     * @return if set success
     */
    fun startWithInitialLocation(bramerelLocation: BramerelLocation): Boolean {
        // Positioning starts only if the hub accepts the location. If it is rejected, false is
        // returned and nothing starts. If start then returns false because the engine was not
        // stopped, the location has still been handed to the hub.
        if (mPositioningEngineProxy.handleRawLocation(
                bramerelLocation
            )
        ) {
            return start()
        }

        return false
    }

    /**
     * 启动定位
     *
     * @return true or false
     */
    fun start(): Boolean {
        val mPositioningEngineProxy = this.mPositioningEngineProxy
        // The logger is initialized on every call, even when the engine is already running and the
        // call returns false.
        LogManager.instance.initLogger(mPositioningEngineProxy.context)
        if (!mPositioningEngineProxy.positioningEngine.isStopped()) {
            return false
        }
        if (mPositioningEngineProxy.positioningEngine.hasDependency(mPositioningEngineProxy.outputProvider)) {
            // A session is opened only when the engine depends on the hub's output provider.
            mPositioningEngineProxy.outputProvider.initSession()
        }
        // The hub is registered as state and event listener before the start request, so whatever
        // the engine emits while starting reaches the hub, which in turn drives the mirrored
        // state.
        mPositioningEngineProxy.positioningEngine.stateListeners.add(mPositioningEngineProxy)
        mPositioningEngineProxy.positioningEngine.addEventListener(mPositioningEngineProxy)
        // The completion callback is empty; the return value is just whether the engine accepted
        // the start request.
        if (mPositioningEngineProxy.positioningEngine.requestStart { }) {
            AppLogger.logInfo(
                "=======================\ud83d\ude80\ud83d\ude80Start Positioning\ud83d\ude80\ud83d\ude80====================",
                mPositioningEngineProxy.tag
            )
            return true
        }
        return false
    }

    /**
     * 停止定位
     *
     * @return true or false
     */
    fun stop(): Boolean {
        val mPositioningEngineProxy = this.mPositioningEngineProxy
        // The session manager is asked to stop whatever the engine answers below, and the return
        // value reflects only the engine's answer.
        mPositioningEngineProxy.sessionManager.requestStop { }
        if (mPositioningEngineProxy.positioningEngine.requestStop { }) {
            AppLogger.logInfo(
                "=======================\u26a0\ufe0f\u26a0\ufe0fStop Positioning\u26a0\ufe0f\u26a0\ufe0f====================",
                mPositioningEngineProxy.tag
            )
            return true
        }
        return false
    }

    /**
     * 刷新定位位置
     *
     * @return true or false
     */
    fun refreshLocation(): Boolean {
        val mPositioningEngineProxy = this.mPositioningEngineProxy
        // The hub's own state is checked here, not the mirrored copy that getState returns.
        if (mPositioningEngineProxy.state != PositioningState.RUNNING) {
            return false
        }
        val locationProvider = mPositioningEngineProxy.motionTracker
        // Only a refreshable motion tracker is asked for a new update. The engine refresh below
        // runs in either case.
        if (locationProvider is RefreshableLocationProvider) {
            locationProvider.requestUpdate()
        }
        return mPositioningEngineProxy.positioningEngine.refreshLocation()
    }

    /**
     * 获取定位状态
     *
     * @return positioning state PositioningState
     * @see PositioningState
     */
    fun getState(): PositioningState {
        return positioningStateAtomicReference.get()
    }

    /**
     * 获取用户所处模式
     *
     * @return 用户的行动模式 return the mode of the user
     * @see UserMode
     */
    fun getUserMode(): UserMode {
        // Reads the sampler's current travel mode, converted by name, rather than the pending
        // request queued by setUserMode.
        return UserMode.valueOf(mPositioningEngineProxy.engines.sampler.travelMode.name)
    }

    /**
     * 设置步长
     *
     * @param stepLength 步长
     * @return true or false
     */
    fun setStepLength(stepLength: Double): Boolean {
        val config = mPositioningEngineProxy.positioningEngine
        if (config.isStopped()) {
            // Returns whatever the source reports for the update; while the engine is not stopped,
            // the value is refused with false.
            return mPositioningEngineProxy.engines.source.updateStepLength(stepLength)
        }
        return false
    }

    /**
     * 获取步长
     *
     * @return 获取步长
     */
    fun getStepLength(): Double {
        val stepSettings = mPositioningEngineProxy.context
        // The stored step parameters are loaded under runBlocking, which holds the calling thread
        // until the load finishes.
        return runBlocking { loadStepParams(stepSettings) }.stepLength
    }

    /**
     * 设置定位模式
     * @see PositioningMode
     */
    fun setCustomizedPositioningMode(positioningMode: PositioningMode?): Boolean {
        // A null mode is passed through as null; any other mode is converted to PositioningMode2
        // by constant name.
        return mPositioningEngineProxy.positioningEngine.locateTask.setPendingFix(
            if (positioningMode != null) PositioningMode2.valueOf(positioningMode.name) else null
        )
    }

    /**
     * 获取定位模式
     * @see PositioningMode
     */
    fun getCustomizedPositioningMode(): PositioningMode? {
        val mode = mPositioningEngineProxy.engines.sampler.positioningMode
        if (mode != null) {
            return PositioningMode.valueOf(mode.name)
        }
        // Null means the sampler currently has no positioning mode set.
        return null
    }

    /**
     * 获取传感器可用性
     *
     * @param callback 回调, 传感器均可用时收到空列表, 否则收到反馈信息列表
     */
    fun checkReadiness(callback: Consumer<List<UserFeedbackInfo>>) {
        // The first callback delivers an empty list, meaning every sensor is available. The second
        // passes on the list of feedback items describing what is unavailable.
        mPositioningEngineProxy.requestFeedback(
            {
                callback.accept(emptyList())
            },
            { list ->
                callback.accept(list as List<UserFeedbackInfo>)
            })
    }

    /**
     * 获取磁场准确度阈值
     *
     */
    fun getMagneticFieldAccuracyAcceptanceThreshold(): Int {
        val positioningSettings = PreferenceReader(mPositioningEngineProxy.engines.sampler)
        // runBlocking holds the calling thread until the preference read completes.
        return runBlocking { positioningSettings.read() }
    }

    /**
     * 设置磁场准确度阈值
     *
     * @param magneticFieldAccuracyAcceptanceThreshold 磁场准确度阈值
     * @return true or false
     */
    fun setMagneticFieldAccuracyAcceptanceThreshold(magneticFieldAccuracyAcceptanceThreshold: Int): Boolean {
        val config = mPositioningEngineProxy.positioningEngine
        if (config.isStopped()) {
            val positioningSettings = mPositioningEngineProxy.context.dataStore
            runBlocking {
                // The threshold is written to the context's data store, and the calling thread is
                // blocked until the edit finishes.
                positioningSettings.edit { it.saveIntPreference(magneticFieldAccuracyAcceptanceThreshold) }
            }
            // Reports true as soon as the edit has returned; the value is not read back.
            return true
        }
        return false
    }

    /**
     * 移除定位变化监听器
     *
     * @param listener listener
     * @return true or false
     */
    fun removePositioningListener(listener: BramerelPositioningListener): Boolean {
        var res = false
        val removeReferences: MutableList<WeakReference<BramerelPositioningListener>> = ArrayList()

        // Also collects references whose listener has already been garbage collected
        for (listenerReference in bramerelPositioningListeners) {
            val current = listenerReference.get()
            // For example, with references to A, to a collected listener, and to B, removing A
            // gathers the first two references. Removing C gathers only the collected one.
            if (current == null || current == listener) {
                removeReferences.add(listenerReference)
            }
        }

        for (listenerReference in removeReferences) {
            // res becomes true only if a removed reference still points at the given listener. In
            // the example above, removing A returns true and removing C returns false, even though
            // the dead reference was discarded in both cases.
            res =
                res or (bramerelPositioningListeners.remove(listenerReference) && listenerReference.get() == listener)
        }

        return res
    }

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to the unlocked first check
         * in getInstance.
         */
        @Volatile
        private var INSTANCE: BramerelPositioningClient? = null

        @JvmStatic
        fun getInstance(context: Context): BramerelPositioningClient {
            if (INSTANCE == null) {
                synchronized(BramerelPositioningClient::class.java) {
                    if (INSTANCE == null) {
                        // Only the first caller's context is used. Later calls return the existing
                        // instance and ignore the context they pass.
                        INSTANCE = BramerelPositioningClient(context.applicationContext)
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
