/*
 * Holds one process-wide trusted clock built from SNTP results. The first getInstance(Context,
 * Bundle) call fixes the server and timeout and stores the context. forceRefresh queries the
 * server only when the active network is connected, then caches the server time, the
 * elapsedRealtime at which it was received and half the round-trip time. Later reads add the
 * elapsed monotonic time to the cached server time, so changes to the wall clock do not affect
 * them. Cache fields are read and written under the instance lock.
 */
package com.qualevik.sdk.authenticator.time;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

public class NtpTrustedTime implements TrustedTime {

    public static final String PARAM_NTP_SERVER = "com.qualevik.sdk.ntp.server";
    /**
     * Used when params is null or has no string under PARAM_NTP_SERVER.
     */
    public static final String DEFAULT_NTP_SERVER = "2.android.pool.ntp.org";

    public static final String PARAM_NTP_TIMEOUT = "com.qualevik.sdk.ntp.timeout";
    /**
     * Milliseconds, cast to int for the socket timeout.
     */
    public static final long DEFAULT_NTP_TIMEOUT = 5000;

    private static Context appContext;
    /**
     * Stays null until getInstance(Context, Bundle) runs, and the no-argument getInstance returns
     * it as is.
     */
    private static NtpTrustedTime instance;

    private ConnectivityManager connectivityManager;

    private boolean cacheAvailable;
    private long cachedNtpTime;
    private long cachedNtpTimeReference;
    private long cachedCertainty;

    /**
     * new Handler() binds to the Looper of the thread that creates the singleton, which must have
     * one. All async callbacks are delivered on that thread.
     */
    private Handler mainHandler = new Handler();

    private final String ntpServer;
    private final long ntpTimeout;

    private NtpTrustedTime(String ntpServer, long ntpTimeout) {
        this.ntpServer = ntpServer;
        this.ntpTimeout = ntpTimeout;
    }

    public static synchronized NtpTrustedTime getInstance(final Context context, Bundle params) {

        // Only the first call reads params. Later calls get the same instance even if they pass
        // other settings.
        if (instance == null) {

            context.getResources();
            context.getContentResolver();

            String server = null;
            if (params != null) {
                server = params.getString(PARAM_NTP_SERVER, null);
            }
            long timeout = DEFAULT_NTP_TIMEOUT;
            if (params != null) {
                timeout = params.getLong(PARAM_NTP_TIMEOUT, DEFAULT_NTP_TIMEOUT);
            }
            // A non-null empty string from params is kept, and forceRefresh then always returns
            // false.
            instance = new NtpTrustedTime(server != null ? server : DEFAULT_NTP_SERVER, timeout);
            appContext = context;
        }

        return instance;

    }

    public static synchronized NtpTrustedTime getInstance() {
        return instance;
    }

    @Override
    public void forceRefresh(final RefreshCallback refreshCallback) {

       // Runs the blocking query off the caller's thread and hands the boolean result back through
       // mainHandler. A null callback just drops the result.
       new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean result = forceRefresh();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if( refreshCallback != null) {
                            refreshCallback.onRefreshComplete(result);
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public boolean forceRefresh() {

        if (TextUtils.isEmpty(ntpServer)) {
            // missing server, so no trusted time available
            return false;
        }

        final SntpClient client = new SntpClient();
        boolean result = false;

        // Lazily obtain the connectivity manager
        synchronized (this) {
            if( connectivityManager == null) {
                connectivityManager = (ConnectivityManager) appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        }

        final NetworkInfo ni = connectivityManager == null ? null :
                connectivityManager.getActiveNetworkInfo();

        // With no active connected network, the query is skipped and false is returned. The cache
        // stays as it was.
        if (ni != null && ni.isConnected()) {
            if (client.requestTime(ntpServer, (int) ntpTimeout)) {
                result = true;
                synchronized (this) {
                    cacheAvailable = true;
                    cachedNtpTime = client.getNtpTime();
                    cachedNtpTimeReference = client.getNtpTimeReference();
                    // The uncertainty estimate is half the round trip. For example, a 90 ms round
                    // trip gives a certainty of 45 ms.
                    cachedCertainty = client.getRoundTripTime() / 2;
                }
            }
        }

        return result;

    }

    @Override
    public synchronized boolean hasCache() {

        return cacheAvailable;

    }

    @Override
    public synchronized long getCacheAge() {

        if (cacheAvailable) {
            // Uses the monotonic clock. For example, a reference of 50000 and a current
            // elapsedRealtime of 53000 give an age of 3000 ms.
            return SystemClock.elapsedRealtime() - cachedNtpTimeReference;
        } else {
            // Long.MAX_VALUE marks "no cache", so any age or certainty limit a caller compares
            // against fails.
            return Long.MAX_VALUE;
        }

    }

    @Override
    public synchronized long getCacheCertainty() {

        if (cacheAvailable) {
            return cachedCertainty;
        } else {
            return Long.MAX_VALUE;
        }

    }

    @Override
    public synchronized long currentTimeMillis() {
        if (!cacheAvailable) {
            // Callers must check hasCache first or handle this exception.
            throw new IllegalStateException("Missing authoritative time source");
        }
        // For example, a cached time of 1000000 with an age of 3000 returns 1003000.
        return cachedNtpTime + getCacheAge();
    }

    public synchronized long getCachedNtpTime() {
        return cachedNtpTime;
    }

    public synchronized long getCachedNtpTimeReference() {
        return cachedNtpTimeReference;
    }
}
