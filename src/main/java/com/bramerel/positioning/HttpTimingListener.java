/*
 * Logs each HTTP call's encoded path when it starts, and when it ends or fails logs the
 * milliseconds since the last recorded start. The time is measured on the boot-relative clock, so
 * wall-clock changes do not affect it.
 */
package com.bramerel.positioning;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

public final class HttpTimingListener extends EventListener {
    public volatile long callStartMillis;

    @Override
    public final void callEnd(Call call) {
        // A start recorded at 1000 and an end at 1350 log 350ms; the same subtraction is used on
        // failure.
        long elapsedTime = SystemClock.elapsedRealtime() - this.callStartMillis;
        String path = call.request().url().encodedPath();
        AppLogger.logInfo(path + "  callEnd , 耗时 " + elapsedTime + "ms", "OkhttpClientFactory");
    }

    @Override
    public final void callFailed(Call call, IOException ioe) {
        long elapsedTime = SystemClock.elapsedRealtime() - this.callStartMillis;
        String path = call.request().url().encodedPath();
        AppLogger.logInfo(path + "  callFailed , 耗时 " + elapsedTime + "ms", "OkhttpClientFactory");
    }

    @Override
    public final void callStart(Call call) {
        // Written here and read by both completion callbacks, so the field is volatile.
        this.callStartMillis = SystemClock.elapsedRealtime();
        String path = call.request().url().encodedPath();
        AppLogger.logInfo(path + "  callStart", "OkhttpClientFactory");
    }
}
