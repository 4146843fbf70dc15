/*
 * Adds a transaction ID header and the configured authenticator ID header to each request that
 * carries an action. The ID is kept in this interceptor and reused across requests. A new one is
 * made only on a START_AUTHENTICATE action or when none exists yet, so the requests of one
 * authentication run share one ID.
 */
package com.ralritia.library.authlib.interceptors;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ralritia.library.authlib.models.GlobalConfig;

import java.util.UUID;

import org.forgerock.android.auth.Action;
import org.forgerock.android.auth.FRRequestInterceptor;
import org.forgerock.android.auth.Request;

/**
 * 增加事务ID 用以在单次请求中，传递到后端
 *
 */
public class RequestBiometricAuthInterceptor implements FRRequestInterceptor<Action> {

    private final String TAG = RequestBiometricAuthInterceptor.class.getSimpleName();

    /**
     * Starts empty, so the first request with an action always makes an ID even if it is not a
     * START_AUTHENTICATE action.
     */
    private String transactionId = "";

    @NonNull
    @Override
    public Request intercept(@NonNull Request request, Action action) {

        // Requests with no action pass through without either header.
        if (action == null) {
            return request;
        }

        if("START_AUTHENTICATE".equals(action.getType()) || TextUtils.isEmpty(transactionId)) {
            transactionId = UUID.randomUUID().toString();
        }

        String newUrl = Uri.parse(request.url().toString())
                .buildUpon()
                .toString();

        return request.newBuilder()
                .url(newUrl)
                .addHeader("X-ForgeRock-TransactionId", transactionId)
                .addHeader("Authenticator-Id", GlobalConfig.sharedInstance.getAuthenticatorId())
                .build();
    }
}
