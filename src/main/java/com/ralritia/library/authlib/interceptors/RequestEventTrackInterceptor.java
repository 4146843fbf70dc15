/*
 * Rewrites the query of each request that carries an action, adds trace headers, and on
 * START_AUTHENTICATE may add a Login-Name header. The tree name is kept in this instance: an
 * authIndexValue seen in one request is remembered and sent as authTree on later requests that
 * lack one, until EXCHANGE_TOKEN clears it. The stage parameter comes from the shared
 * Constants.LastStage, but start, authorize, token, session and logout actions reset it before it
 * is read. The rebuilt URL is decoded as UTF-8 before it is set on the request.
 */
package com.ralritia.library.authlib.interceptors;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ralritia.library.authlib.Constants;
import com.ralritia.library.authlib.LogUtils;
import com.ralritia.library.authlib.models.GlobalConfig;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

import org.forgerock.android.auth.Action;
import org.forgerock.android.auth.FRRequestInterceptor;
import org.forgerock.android.auth.Request;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在authenticate请求中自动携带参数authTree和stage
 *
 */
public class RequestEventTrackInterceptor implements FRRequestInterceptor<Action> {

    private final String TAG = RequestEventTrackInterceptor.class.getSimpleName();

    /**
     * Holds the last authIndexValue seen across calls. It is empty until a request carries one and
     * again after EXCHANGE_TOKEN.
     */
    private String authTree = "";

    @NonNull
    @Override
    public Request intercept(@NonNull Request request, Action action) {

        if (action == null) {
            return request;
        }

        URL oldUrl = request.url();
        LogUtils.d(TAG, "intercept oldUrl: " + oldUrl);

        Map<String, String> queryParameterMap = Constants.getParameterMap(oldUrl.getQuery());
        String authIndexValue = queryParameterMap.get("authIndexValue");
        // Example: a request with authIndexValue=Login stores "Login". A later request with no
        // authIndexValue then gets authTree=Login added, while one that has it just refreshes the
        // stored value.
        if (TextUtils.isEmpty(authIndexValue)) {
            if (!TextUtils.isEmpty(authTree)) {
                queryParameterMap.put("authTree", authTree);
            }
        } else {
            authTree = authIndexValue;
        }

        String actionType = action.getType();
        // Both branches clear the shared stage, so on these action types the read below finds an
        // empty name and no stage parameter is sent.
        if ("START_AUTHENTICATE".equals(actionType)) {
            Constants.LastStage.sharedInstance.setStageName("");
            Constants.LastStage.sharedInstance.setStageIndex(0);
        } else if ("AUTHORIZE".equals(actionType) || "EXCHANGE_TOKEN".equals(actionType)
                || "END_SESSION".equals(actionType) || "REVOKE_TOKEN".equals(actionType) || "LOGOUT".equals(actionType)){
            Constants.LastStage.sharedInstance.setStageName("");
            Constants.LastStage.sharedInstance.setStageIndex(0);
        }

        // The clear comes after the put above, so the EXCHANGE_TOKEN request itself still carries
        // authTree and only later requests lose it.
        if ("EXCHANGE_TOKEN".equals(actionType)) {
            authTree = "";
        }

        String lastStageName = Constants.LastStage.sharedInstance.getStageName();
        Constants.LastStage.sharedInstance.getStageIndex();
        if (!TextUtils.isEmpty(lastStageName)) {
            queryParameterMap.put("stage", lastStageName);
        }

        // Each entry is joined as key=value&. The trailing '&' is cut below, so "a=1&b=2&" becomes
        // "a=1&b=2", and an empty map gives "".
        StringBuilder newQueryBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : queryParameterMap.entrySet()) {
            newQueryBuilder.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append("&");
        }
        int n = newQueryBuilder.length();
        String newQuery = n > 0 ? newQueryBuilder.replace(n - 1, n, "").toString() : "";
        LogUtils.d(TAG, "intercept newQuery: " + newQuery);

        // The rebuilt query replaces the old one in full, so every original parameter survives
        // only because it went through the map.
        Uri newUri = Uri.parse(request.url().toString())
                .buildUpon()
                .query(newQuery)
                .build();
        LogUtils.d(TAG, "intercept newUri: " + newUri.toString());

        Request.Builder builder = request.newBuilder();
        // Each trace header is sent only when its configured value is non-empty.
        if (!GlobalConfig.sharedInstance.getMobileTraceId().isEmpty()) {
            builder.addHeader("Mobile-Trace-Id", GlobalConfig.sharedInstance.getMobileTraceId());
        }
        if (!GlobalConfig.sharedInstance.getMobileTraceName().isEmpty()) {
            builder.addHeader("App-Trace-Name", GlobalConfig.sharedInstance.getMobileTraceName());
        }
        if (!GlobalConfig.sharedInstance.getMobileTraceNameId().isEmpty()) {
            builder.addHeader("App-Trace-Name-Id", GlobalConfig.sharedInstance.getMobileTraceNameId());
        }

        // Login-Name goes only on START_AUTHENTICATE, when a login name is set and the payload
        // tree matches either journey name, ignoring case. A missing tree leaves it "" for the
        // comparison.
        if ("START_AUTHENTICATE".equals(actionType)) {
            if (!GlobalConfig.sharedInstance.getLoginName().isEmpty()) {
                JSONObject payload = action.getPayload();
                String tree = "";
                try {
                    tree = payload.getString("tree");
                    LogUtils.d(TAG, "intercept get Tree name: " + tree);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "intercept get Tree name failed, error: " + e.getMessage(), e);
                }
                if (tree.equalsIgnoreCase(GlobalConfig.sharedInstance.getAuthJourneyName())
                        || tree.equalsIgnoreCase(GlobalConfig.sharedInstance.getBiometricAuthenticateJourneyName())) {
                    builder.addHeader("Login-Name", GlobalConfig.sharedInstance.getLoginName());
                }
            }
        }

        try {
            // URLDecoder also turns '+' into a space. The decoded string, not the encoded Uri,
            // becomes the request URL.
            String newUrl = URLDecoder.decode(newUri.toString(), "UTF-8");
            LogUtils.d(TAG, "intercept after decode, newUrl: " + newUrl);
            return builder.url(newUrl).build();
        } catch (UnsupportedEncodingException e) {
            LogUtils.i(TAG, "intercept decode uri occurs exception, " + e.getMessage());
        }

        // Reached only when decoding fails. Then the original request is returned and every header
        // and query change above is dropped.
        return request;
    }
}
