/*
 * Watches connectivity broadcasts and starts an NTP time refresh through NtpTrustedTime each time
 * the device goes from unconnected to connected. Two flags gate the work: hasConnectivity records
 * the last known state, and refreshInProgress blocks a second refresh while one is running. If the
 * asynchronous refresh fails, it schedules one delayed retry on a single-thread executor. A
 * broadcast reporting no connectivity clears the state and shuts that executor down.
 */
package com.qualevik.sdk.authenticator.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public static final String PARAM_NTP_CHECK_DELAY = "com.qualevik.sdk.ntp.check.delay";
    public static final long DEFAULT_NTP_CHECK_DELAY = 18000L;

    /**
     * Set true when a refresh starts and false only on a no-connectivity broadcast. A failed
     * refresh leaves it true, so later "connected" broadcasts start nothing until a loss is
     * reported.
     */
    private boolean hasConnectivity;
    /**
     * Handed to every NtpTrustedTime.getInstance call, but only the call that creates the
     * singleton uses its server and timeout.
     */
    Bundle params;

    /**
     * Created lazily on the first failure and created again whenever it has been shut down.
     */
    ScheduledExecutorService refreshService;
    /**
     * True from the start of a refresh until its callback runs, so repeated broadcasts during a
     * fetch are ignored.
     */
    boolean refreshInProgress;

    public ConnectivityChangeReceiver(Bundle params) {
        this.params = params;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every extra is logged before the state is checked.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> ks = extras.keySet();
            Iterator<String> iterator = ks.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.v("connex", "key [" + key + "]: " +
                        extras.get(key));
            }
        }
        else {
            Log.v("connex", "no extras");
        }

        // Missing extras count as connected, and so does an absent EXTRA_NO_CONNECTIVITY, because
        // the default is false.
        if (extras == null || !extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            Log.v("connex", "We have connectivity!");

            if (hasConnectivity || refreshInProgress) {
                //Do nothing. We are still connected or we are in the middle of refreshing the NTP trusted time
            } else {
                //We did not have connectivity previously. Perform a new NTP Trusted time refresh
                hasConnectivity = true;
                refreshInProgress = true;
                Log.v("connex", "Previously unconnected. Fetch NTP trusted time.");
                // forceRefresh returns at once. The fetch runs on its own thread, and this
                // callback is posted through the handler of NtpTrustedTime.
                NtpTrustedTime.getInstance(context, params).forceRefresh(new TrustedTime.RefreshCallback() {
                    @Override
                    public void onRefreshComplete(boolean result) {
                        // Cleared before the result is checked, so a broadcast that arrives while
                        // the retry waits is still ignored, because hasConnectivity stays true.
                        refreshInProgress = false;
                        if (!result) {
                            Log.v("connex", "Failed NTP Trusted time.");
                            //Schedule another attempt after the configured delay
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                                // The delay is in milliseconds. For example, with no parameter the
                                // retry fires 18000 ms, or 18 s, after the failure.
                                long delay = DEFAULT_NTP_CHECK_DELAY;
                                if ((params != null) && params.containsKey(PARAM_NTP_CHECK_DELAY)) {
                                    // A value stored under this key with a non-long type makes
                                    // Bundle.getLong return 0, which retries at once.
                                    delay = params.getLong(PARAM_NTP_CHECK_DELAY);
                                }

                                if (refreshService == null || refreshService.isShutdown()) {
                                    refreshService = Executors.newScheduledThreadPool(1);
                                }
                                // One retry only. If it fails, nothing is scheduled again until a
                                // loss and then a regain of connectivity.
                                refreshService.schedule(new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.v("connex", "Fetch NTP trusted time after schedule.");
                                        NtpTrustedTime.getInstance(context, params).forceRefresh(new TrustedTime.RefreshCallback() {
                                            @Override
                                            public void onRefreshComplete(boolean result) {
                                                if (result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                    Log.v("connex", "Acquired NTP trusted time after schedule[" + Long.toString(NtpTrustedTime.getInstance().currentTimeMillis()) + "].");
                                                    // After a successful retry the executor is shut
                                                    // down, and the next failure builds a new one.
                                                    refreshService.shutdown();
                                                }
                                                else {
                                                    Log.v("connex", "Failed NTP trusted time after schedule");
                                                }
                                            }
                                        });

                                    }},
                                    delay, TimeUnit.MILLISECONDS);

                                Log.v("connex", "Scheduled next NTP fetch delay[" + Long.toString(delay) + "].");

                            }
                        }
                    }
                });
            }
        }
        else {
            Log.v("connex", "We have no connectivity!");

            // Makes the next connected broadcast start a fresh refresh.
            hasConnectivity = false;
            if (refreshService != null) {
                Log.v("connex", "Shutdown refresh service");
                refreshService.shutdown();
            }

        }

    }
}
