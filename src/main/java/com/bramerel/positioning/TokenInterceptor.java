/*
 * OkHttp interceptor that adds the current id token as a "token" header to each request, and logs
 * how long fetching took when the token was not valid beforehand.
 */
package com.bramerel.positioning;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bramerel.map.auth.CognitoContext;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Okhttp 拦截器：统一注入 token。
 * 取得 token 后写入每一个请求的 header；token 为空时按原请求发出。
 */
public final class TokenInterceptor implements Interceptor {

    @Override
    public final Response intercept(Chain chain) throws java.io.IOException {
        Request baseRequest = chain.request();

        // start stays null when the token was already valid, so the timing log is written only for
        // calls that found it invalid.
        Number start = null;
        if (!CognitoContext.isTokenValid()) {
            start = SystemClock.elapsedRealtime();
        }

        // Fetched on every request, whether or not the validity check above passed.
        String token = CognitoContext.getIdToken();
        if (start != null) {
            AppLogger.logInfo(
                    "token request took " + (SystemClock.elapsedRealtime() - start.longValue()) + "ms",
                    "OkhttpClientFactory"
            );
        }

        Request newRequest;
        // isEmpty covers both null and empty; in either case the request goes out unchanged after
        // the error log, and the call is not failed locally.
        if (TextUtils.isEmpty(token)) {
            AppLogger.logError("inject token failed", "OkhttpClientFactory");
            newRequest = baseRequest;
        } else {
            // header() replaces any existing "token" header instead of adding a second one.
            newRequest = baseRequest.newBuilder()
                    .header("token", token)
                    .build();
        }

        return chain.proceed(newRequest);
    }
}
