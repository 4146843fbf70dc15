/*
 * Retrofit callback that logs each result, retries retryable failures up to manager.maxRetries,
 * and only then passes the result to the delegate. The request key stays in manager.tileClient
 * until a final response or failure is delivered. For example, with maxRetries 3 and a starting
 * count of 0, attempts at counts 0, 1 and 2 are retried, and the failure at count 3 goes to the
 * delegate: four calls in all.
 */
package com.bramerel.positioning;

import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RetryingCallback implements Callback {
    public final String key;
    public final NetworkRequestManager manager;
    public final Callback delegate;
    /**
     * Number of retries already made for this key; each retry builds a new callback with the count
     * plus one.
     */
    public final int retryCount;

    public RetryingCallback(String key, NetworkRequestManager manager, Callback delegate, int retryCount) {
        this.key = key;
        this.manager = manager;
        this.delegate = delegate;
        this.retryCount = retryCount;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        AppLogger.logInfo(
                "callEnd 请求成功, key=" + key
                        + " , response code =  " + response.code() + ", "
                        + " ",
                NetworkRequestManager.class.getSimpleName());
        // Any HTTP response, error codes included, arrives here and is passed on without retry.
        // The key is removed only after the delegate returns.
        delegate.onResponse(call, response);
        manager.tileClient.remove(key);
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        AppLogger.logWarning(
                "callEnd 请求失败, key=" + key + " , message = " + t.getMessage() + " , 已经重试次数 = " + retryCount,
                NetworkRequestManager.class.getSimpleName());

        if (NetworkErrors.isRetryable(t) && retryCount < manager.maxRetries) {
            // A Retrofit Call runs only once, so the retry uses a clone of the failed call.
            Call newCall = call.clone();
            Iterator iterator = manager.inFlight.iterator();
            while (iterator.hasNext()) {
                PositioningController2 positioningController = (PositioningController2) iterator.next();
                // Every in-flight controller is asked to refresh its location before the retry is
                // queued.
                positioningController.refreshLocation();
            }

            newCall.enqueue(
                    new RetryingCallback(
                            key,
                            manager,
                            delegate,
                            retryCount + 1));
            // Returning here keeps the key in tileClient across retries; it is removed only on the
            // final result.
            return;
        }
        // Reached when the error is not retryable or the retry limit is met.
        delegate.onFailure(call, t);
        manager.tileClient.remove(key);
    }
}
