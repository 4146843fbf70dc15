/*
 * Adapts the SDK's FRLogger interface so SDK log calls go to Android logcat under the single tag
 * "ForgeRock". Each public level method turns a null tag or text into an empty string and funnels
 * into the private log method, which builds the message and picks the Log call by level.
 * Error-level messages are also passed to LogUtils.printAndSendLog, together with the trace flag
 * and event emitter given at construction.
 */
package com.ralritia.library.authlib.log;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralritia.library.authlib.LogUtils;

import org.forgerock.android.auth.FRLogger;
import org.forgerock.android.auth.Logger;

public class FRCustomLogger implements FRLogger {
    /**
     * Passed unchanged to LogUtils.printAndSendLog on each error; this class never reads it
     * itself.
     */
    private boolean enableTraceServerLog;
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    @Override
    public void error(@Nullable String tag, @Nullable String text, @NonNull Object... args) {
        log(Logger.Level.ERROR, tag != null ? tag : "", null, text != null ? text : "", args);
    }

    @Override
    public void warn(@Nullable String tag, @Nullable String text, @NonNull Object... args) {
        log(Logger.Level.WARN, tag != null ? tag : "", null, text != null ? text : "", args);
    }

    @Override
    public void error(@Nullable String tag, @Nullable Throwable tr, @Nullable String text, @NonNull Object... args) {
        log(Logger.Level.ERROR, tag != null ? tag : "", tr, text != null ? text : "", args);

    }

    @Override
    public void warn(@Nullable String tag, @Nullable Throwable tr, @Nullable String text, @NonNull Object... args) {
        log(Logger.Level.WARN, tag != null ? tag : "", tr, text != null ? text : "", args);
    }

    public FRCustomLogger(boolean enableTraceServerLog, DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
        this.enableTraceServerLog = enableTraceServerLog;
        this.eventEmitter = eventEmitter;
    }

    private void log(Logger.Level level, String tag, Throwable tr, String text, Object... args){
        try {
            // Prefixes the SDK package and tag, then applies the caller's format arguments: tag
            // "Node", text "id %s" and args {"x"} give "[org.forgerock.android.auth] [Node]: id
            // x". If formatting throws, text keeps the caller's raw message without the prefix.
            text = String.format("[%s] [%s]: ", "org.forgerock.android.auth", tag) + String.format(text, args);
        } catch (Exception e) {
        }
        switch (level) {
            case DEBUG:
                Log.d("ForgeRock", text);
                break;
            case INFO:
                Log.i("ForgeRock", text);
                break;
            case WARN:
                Log.w("ForgeRock", text, tr);
                break;
            case ERROR:
                Log.e("ForgeRock", text, tr);
                // Only this level goes on to LogUtils.printAndSendLog, with the caller's
                // throwable, so debug, info and warn lines stay in logcat alone.
                LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter,"unknown", "ForgeRock", text, "SDKError", "", tr);
                break;
            // Any other level is dropped without output.
            default:
                break;
        }
    }

    @Override
    public void debug(@Nullable String tag, @Nullable String text, @NonNull Object... args) {
        log(Logger.Level.DEBUG, tag != null ? tag : "", null, text != null ? text : "", args);
    }

    @Override
    public void info(@Nullable String tag, @Nullable String text, @NonNull Object... args) {
        log(Logger.Level.INFO, tag != null ? tag : "", null, text != null ? text : "", args);
    }

    @Override
    public boolean isNetworkEnabled() {
        // Reports network logging as enabled exactly when the SDK's debug logging is enabled.
        return Logger.isDebugEnabled();
    }

    @Override
    public void network(@Nullable String tag, @Nullable String text, @NonNull Object... args) {
        // Network messages are written at debug level.
        log(Logger.Level.DEBUG, tag != null ? tag : "", null, text != null ? text : "", args);
    }
}
