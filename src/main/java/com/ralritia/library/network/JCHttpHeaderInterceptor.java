/*
 * OkHttp interceptor that adds a shared map of default headers to each request, applies a
 * per-request timeout taken from a header, and follows one HTTP redirect itself. The map starts
 * with Accept and Cache-Control and grows through setHeaderMap. Entries are never removed and
 * apply to every later request through this instance. On a redirect, handleFollowUpRequest builds
 * the next request from the same builder, so it keeps the headers already added.
 */
package com.ralritia.library.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class JCHttpHeaderInterceptor implements Interceptor {

    private static final String TAG = "JCHttpHeaderInterceptor";

    private HashMap<String, String> mHeaderMap = null;

    public JCHttpHeaderInterceptor() {
        mHeaderMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put(Constants.HTTP_HEADER_KEY_ACCEPT, Constants.HTTP_HEADER_VALUE_ACCEPT_CONTENT);
        headerMap.put(Constants.HTTP_HEADER_KEY_CACHE_CONTROL, Constants.HTTP_HEADER_VALUE_CACHE_CONTROL_CONTENT);
        mHeaderMap.putAll(headerMap);
    }

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newRequestBuilder = request.newBuilder();
        String acceptValue = request.header(Constants.HTTP_HEADER_KEY_ACCEPT);
        // Map entries replace request headers of the same name, with one exception: a request that
        // already has a non-empty Accept header keeps it, and the map's Accept entry is skipped.
        for(Map.Entry<String, String> entry : mHeaderMap.entrySet()) {
            if ((!TextUtils.isEmpty(acceptValue)) && (entry.getKey().equalsIgnoreCase(Constants.HTTP_HEADER_KEY_ACCEPT))) {
                continue;
            }
            newRequestBuilder.header(entry.getKey(), entry.getValue());
        }

        request = newRequestBuilder.build();

        String timeoutHeader = request.header(Constants.TAG_NETWORK_TIMEOUT_KEY);
        if ((!TextUtils.isEmpty(timeoutHeader)) && TextUtils.isDigitsOnly(timeoutHeader)) {
            // Only non-negative whole numbers pass isDigitsOnly, so "1.5" or "-5" keep the chain's
            // defaults, while "15000" gives 15000 ms for connect, read and write alike. The header
            // itself is still sent to the server.
            int timeout = (int) Float.parseFloat(timeoutHeader);
            chain = chain.withConnectTimeout(timeout, TimeUnit.MILLISECONDS); // ms
            chain = chain.withReadTimeout(timeout, TimeUnit.MILLISECONDS); // ms
            chain = chain.withWriteTimeout(timeout, TimeUnit.MILLISECONDS);
        }

        Response response = chain.proceed(request);
        HttpUrl httpUrl = request.url();
        String method = request.method();
        RequestBody requestBody = request.body();
        boolean needRedirect = response.isRedirect();
        String redirectHeader = request.header(Constants.HTTP_HEADER_KEY_NO_REDIRECT);
        // Only one follow-up request is made here; if it redirects again, that response is
        // returned as it is. A request that sends the no-redirect header as "1" gets the redirect
        // response itself.
        if (needRedirect && !"1".equals(redirectHeader)) {
            // A 303 See Other is followed with GET, except for HEAD, which stays HEAD.
            String followUpMethod = (response.code() == 303 && !"HEAD".equals(method)) ? "GET" : method;
            Request followUpRequest = handleFollowUpRequest(httpUrl, followUpMethod, requestBody, newRequestBuilder, response.header("Location"));
            if (followUpRequest == null) {
                return response;
            }
            // The first response must be closed before proceeding again, because OkHttp refuses a
            // new call on the chain while an earlier response is still open.
            response.close();
            response = chain.proceed(followUpRequest);
        }
        return response;
    }

    /**
     * Non-null values are stored as their toString text and overwrite existing entries with the
     * same key. Null values are skipped, and a null map changes nothing.
     */
    public void setHeaderMap(ReadableMap headerReadableMap) {
        if (headerReadableMap == null) {
            return;
        }

        if (headerReadableMap.toHashMap().entrySet() == null) {
            return;
        }

        HashMap<String, String> headerMap = new HashMap<>();

        for (Map.Entry<String, Object> entry : headerReadableMap.toHashMap().entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            headerMap.put(entry.getKey(), entry.getValue().toString());
        }

        mHeaderMap.putAll(headerMap);
    }

    private Request handleFollowUpRequest(HttpUrl url, String method, RequestBody requestBody, Request.Builder requestBuilder, String location) {
        // Builds the request for the redirect target, keeping the method and, where required, the body
        if (TextUtils.isEmpty(location)) {
            return null;
        }

        // A relative location resolves against the request URL; for example, "/b" keeps the scheme
        // and host and replaces the path. A location that cannot be parsed yields null.
        HttpUrl newUrl = url.resolve(location);

        if (newUrl == null) {
            return null;
        }

        if (!isSameOrigin(url, newUrl)) {
            // The Authorization header is dropped when the target differs in scheme, host or port;
            // all other headers from the original request stay on the builder.
            requestBuilder.removeHeader("Authorization");
        }

        Request redirectedRequest;

        // Only methods that require a body, such as POST or PUT, keep it. After the 303 switch to
        // GET, the body is null.
        if (HttpMethod.requiresRequestBody(method)) {
            redirectedRequest = requestBuilder.url(newUrl).method(method, requestBody).build();
        } else {
            redirectedRequest = requestBuilder.url(newUrl).method(method, null).build();
        }
        return redirectedRequest;
    }

    private static boolean isSameOrigin(HttpUrl first, HttpUrl second) {
        // For example, the http and https forms of one host differ in scheme and default port, so
        // they count as different origins.
        return first.scheme().equals(second.scheme())
                && first.host().equals(second.host())
                && first.port() == second.port();
    }
}
