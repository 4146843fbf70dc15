/*
 * Wraps Android Log behind one on/off switch. Every level method writes only when local logging is
 * enabled, uses the library tag, and puts the caller's tag in front of the message.
 * printAndSendLog builds one line from the method, event name, message and error code, and writes
 * it locally at the requested level. When server tracing is requested, it also reports that line
 * to the Datadog RUM monitor, together with trace IDs from GlobalConfig, a timestamp and the stack
 * trace.
 */
package com.ralritia.library.authlib;

import android.util.Log;

import com.datadog.android.rum.GlobalRumMonitor;
import com.datadog.android.rum.RumErrorSource;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralritia.library.authlib.models.GlobalConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.forgerock.android.auth.Logger;

@SuppressWarnings("unused")
public class LogUtils {
    private LogUtils() {
    }

    /**
     * Logging is off by default. The switch is static, so setLogEnabled affects every caller in
     * the process.
     */
    private static boolean localLogEnabled = false;

    public static void i(String tag, String msg) {
        if (LogUtils.localLogEnabled) {
            // For example, tag "X" and msg "m" are logged as "X-->m" under LOG_TAG.
            Log.i(Constants.LOG_TAG, tag + "-->" + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LogUtils.localLogEnabled) {
            Log.d(Constants.LOG_TAG, tag + "-->" + msg);
        }
    }

    public static void v(String tag, String msg) {
        if (LogUtils.localLogEnabled) {
            Log.v(Constants.LOG_TAG, tag + "-->" + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LogUtils.localLogEnabled) {
            Log.w(Constants.LOG_TAG, tag + "-->" + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LogUtils.localLogEnabled) {
            Log.e(Constants.LOG_TAG, tag + "-->" + msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LogUtils.localLogEnabled) {
            Log.w(Constants.LOG_TAG, tag + "-->" + msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LogUtils.localLogEnabled) {
            Log.e(Constants.LOG_TAG, tag + "-->" + msg, tr);
        }
    }

    /**
     * Returns "" for null. Otherwise it returns the full printStackTrace text, which includes any
     * "Caused by" chain.
     */
    public static String getStackTraceString(Throwable tr) {
        if(tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static void printAndSendLog(
        Logger.Level level,
        boolean enableTraceServerLog,
        DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter,
        String stepName,
        String methodName,
        String msg,
        String eventName,
        String errorCode,
        Throwable error
    ) {
        String tempString = " method: " + methodName
                + ", errorType: " + eventName
                + ", msg: " + msg
                + ", errorCode: " + errorCode;
        // Levels other than these four write nothing locally but still go through the remote step
        // below.
        switch (level) {
            case DEBUG:
                // DEBUG and INFO ignore the error argument, so no stack trace is printed locally
                // for them.
                LogUtils.d(stepName, tempString);
                break;
            case INFO:
                LogUtils.i(stepName, tempString);
                break;
            case WARN:
                LogUtils.w(stepName, tempString, error);
                break;
            case ERROR:
                LogUtils.e(stepName, tempString, error);
                break;
        }

        // The remote report depends only on this flag and not on localLogEnabled, so it is sent
        // even when local logging is off.
        if (!enableTraceServerLog) return;

        Date currentTime = new Date();
        // A new formatter is created on each call and uses the device's default locale for the
        // timestamp.
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(currentTime);

        // The message starts with the three trace values joined by "-", then the timestamp, the
        // step and the local line.
        String messageToDB = "uuid: "
                + GlobalConfig.sharedInstance.getMobileTraceId()
                + "-" + GlobalConfig.sharedInstance.getMobileTraceName()
                + "-" + GlobalConfig.sharedInstance.getMobileTraceNameId()
                + ", [CIAM] "
                + formattedDate
                + ", step: " + stepName
                + ", " + tempString;

        if (error != null) {
            String stackTraceMsg = getStackTraceString(error);
            messageToDB += ", stackTraceMsg: " + stackTraceMsg;
        } else {
            messageToDB += ", error=nil";
        }

        Map<String, Object> attributes = new HashMap<>();
        // The attributes map is always empty. The error may be null, in which case the text
        // carries "error=nil".
        GlobalRumMonitor.get().addError(messageToDB, RumErrorSource.LOGGER, error, attributes);
    }

    public static void setLogEnabled(boolean enabled) {
        LogUtils.localLogEnabled = enabled;
    }
}
