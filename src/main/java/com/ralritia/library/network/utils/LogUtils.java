/*
 * Wraps android.util.Log, writing every message under one fixed log tag with the caller's tag put
 * in front of the text, and drops all of them until setLogEnabled(true) is called.
 * sendDataDogError does not check that flag: each call reports an error to the global RUM monitor
 * with the logger as its source.
 */
package com.ralritia.library.network.utils;

import android.util.Log;

import com.datadog.android.rum.GlobalRumMonitor;
import com.datadog.android.rum.RumErrorSource;

import java.util.HashMap;
import java.util.Map;

public class LogUtils {
    /**
     * Shared switch for all log methods; it starts off, so nothing reaches logcat until it is
     * enabled.
     */
    private static boolean logEnabled = false;

    public static void e(String tag, String msg) {
        if (logEnabled) {
            Log.e("@jc-func/jc-network", tag + " " + msg);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (logEnabled) {
            Log.e("@jc-func/jc-network", tag + " " + msg, e);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (logEnabled) {
            Log.e("@jc-func/jc-network", tag + " " + msg, t);
        }
    }

    /**
     * A private constructor means the class is used only through its static methods.
     */
    private LogUtils() {

    }

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d("@jc-func/jc-network", tag + " " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logEnabled) {
            Log.i("@jc-func/jc-network", tag + " " + msg);
        }
    }

    /**
     * Sends the error with an empty attribute map, and it does so even when logging is disabled.
     */
    public static void sendDataDogError(String errorMessage, Throwable throwable){
        Map<String, Object> attributes = new HashMap<>();
        GlobalRumMonitor.get().addError(errorMessage, RumErrorSource.LOGGER, throwable, attributes);
    }

    /**
     * Takes effect for every later log call in the process, because the flag is static.
     */
    public static void setLogEnabled(boolean isLogEnabled) {
        logEnabled = isLogEnabled;
    }

    public static void v(String tag, String msg) {
        if (logEnabled) {
            Log.v("@jc-func/jc-network", tag + " " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logEnabled) {
            Log.w("@jc-func/jc-network", tag + " " + msg);
        }
    }
}
