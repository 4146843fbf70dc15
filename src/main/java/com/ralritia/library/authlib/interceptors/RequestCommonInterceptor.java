/*
 * Adds ForceAuth=true to the query and channel, device model and user-agent headers from the
 * shared GlobalConfig to each request that carries an action.
 */
package com.ralritia.library.authlib.interceptors;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ralritia.library.authlib.models.GlobalConfig;

import org.forgerock.android.auth.Action;
import org.forgerock.android.auth.FRRequestInterceptor;
import org.forgerock.android.auth.Request;

/**
 * 启用ForceAuth，并添加通用请求头
 *
 */
public class RequestCommonInterceptor implements FRRequestInterceptor<Action> {

    @NonNull
    @Override
    public Request intercept(@NonNull Request request, Action action) {

        // Requests with no action are returned as they are: no ForceAuth parameter and no headers.
        if (action == null) {
            return request;
        }

        String newUrl = Uri.parse(request.url().toString())
                .buildUpon()
                .appendQueryParameter("ForceAuth", "true")
                .toString();

        Request.Builder builder = request.newBuilder()
                .url(newUrl)
                .addHeader("Channel-Id", GlobalConfig.sharedInstance.getChannelId())
                .addHeader("Device-Model", GlobalConfig.sharedInstance.getDeviceModel())
                .addHeader("User-Agent", GlobalConfig.sharedInstance.getUserAgent());
        // The API-version header is optional. An empty or null version leaves it out, while the
        // other three headers are always added.
        String apiVersion = GlobalConfig.sharedInstance.getApiVersion();
        if (!TextUtils.isEmpty(apiVersion)) {
            builder.addHeader("API-version", apiVersion);
        }

        return builder.build();
    }
}
