/*
 * Decides during a request whether three SSO cookies should be sent, then adds them when cookies
 * are collected. intercept(Request) resets and sets two instance fields, and intercept(List) reads
 * them, so the cookie step matches a request only when it runs after that request's interception.
 * The flag is set only for an AUTHENTICATE action on the configured auth journey whose first
 * callback is a ChoiceCallback and whose IDToken1 answer equals the index of the SSOCookie choice.
 */
package com.ralritia.library.authlib.interceptors;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.ralritia.library.authlib.LogUtils;
import com.ralritia.library.authlib.models.AuthSSOCookie;
import com.ralritia.library.authlib.models.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.forgerock.android.auth.Action;
import org.forgerock.android.auth.Body;
import org.forgerock.android.auth.CookieInterceptor;
import org.forgerock.android.auth.FRRequestInterceptor;
import org.forgerock.android.auth.Request;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在AuthN时，若选择了SSOCookie，则手动携带HKJCSSOAD，HKJCSSOCA，HKJCSSOFO cookie到服务端
 *
 */
public class RequestSSOCookieInterceptor implements FRRequestInterceptor<Action>, CookieInterceptor {

    private final String TAG = RequestSSOCookieInterceptor.class.getSimpleName();

    /**
     * True only when the submitted choice is the SSOCookie entry. The cookie interceptor reads it.
     */
    private boolean needAddSSOTokenCookie = false;
    /**
     * Host of the request that passed the journey check. The added cookies are scoped to this
     * domain.
     */
    private String urlDomain = "";

    @NonNull
    @Override
    public Request intercept(@NonNull Request request, Action action) {

        // Reset on every call, so an earlier decision never carries over and each early return
        // below leaves the flag false.
        needAddSSOTokenCookie = false;
        urlDomain = "";

        if (action == null) {
            return request;
        }

        String actionType = action.getType();
        LogUtils.d(TAG, "intercept actionType: " + actionType);
        if (!"AUTHENTICATE".equals(actionType)) {
            return request;
        }

        String tree = "";
        JSONObject payload = action.getPayload();
        try {
            // Unlike the event-track interceptor, a payload without a tree ends the check here.
            tree = payload.getString("tree");
        } catch (JSONException e) {
            LogUtils.e(TAG, "intercept get Tree name failed, error: " + e.getMessage(), e);
            return request;
        }
        LogUtils.d(TAG, "intercept get Tree name: " + tree);

        if (!tree.equalsIgnoreCase(GlobalConfig.sharedInstance.getAuthJourneyName())) {
            return request;
        }

        // The host is stored before the body checks, so it can be set while the flag stays false.
        // The cookie step needs both.
        urlDomain = request.url().getHost();
        LogUtils.d(TAG, "intercept get urlDomain: " + urlDomain);

        Body oldBody = request.body();
        if (oldBody == null) {
            return request;
        }

        String old_bodyContent = new String(oldBody.getContent());
        LogUtils.d(TAG, "intercept old bodyContent length: " + old_bodyContent.length());
        if (TextUtils.isEmpty(old_bodyContent)) {
            return request;
        }

        // The body is read as JSON into callbacks. Only the first callback is examined below.
        AuthSSOCookie object = new GsonBuilder().create().fromJson(old_bodyContent, AuthSSOCookie.class);
        if (object == null) {
            return request;
        }

        AuthSSOCookie.SSOCookieCallback[] callbacks = object.getCallbacks();
        if (callbacks == null || callbacks.length == 0) {
            return request;
        }

        String callbackType = callbacks[0].getType();
        LogUtils.d(TAG, "intercept callbackType: " + callbackType);
        if (!"ChoiceCallback".equalsIgnoreCase(callbackType)) {
            return request;
        }

        AuthSSOCookie.SSOCookieCallbackPut[] newOutputs = callbacks[0].getOutput();
        AuthSSOCookie.SSOCookieCallbackPut[] newInputs = callbacks[0].getInput();
        if (newInputs == null || newOutputs == null || newInputs.length == 0 || newOutputs.length == 0) {
            return request;
        }

        // Example: choices ["Password","SSOCookie"] gives m=1. An IDToken1 of "1" sets the flag,
        // while "0" does not.
        int m = findOutputSSOCookieIndex(newOutputs);
        LogUtils.d(TAG, "intercept find the output ssoCookieIndex: " + m);
        if (m < 0) {
            return request;
        }

        String index = getInputIDToken1Value(newInputs);
        LogUtils.d(TAG, "intercept get the input IDToken1 value: " + index);
        if (!String.valueOf(m).equals(index)) {
            return request;
        }

        needAddSSOTokenCookie = true;

        return request;
    }

    @NonNull
    @Override
    public List<Cookie> intercept(@NonNull List<Cookie> oldCookies) {

        // The incoming cookies are copied and kept, and the three SSO cookies are appended to the
        // copy.
        List<Cookie> newCookies = new ArrayList(oldCookies);

        LogUtils.d(TAG, "intercept Cookie, oldCookies count: " + oldCookies.size());

        // The cookie values come from GlobalConfig at this moment, not from when the request was
        // intercepted.
        if (needAddSSOTokenCookie && !TextUtils.isEmpty(urlDomain)) {
            newCookies.add(new Cookie.Builder()
                    .domain(urlDomain)
                    .name("HKJCSSOAD")
                    .value(GlobalConfig.sharedInstance.getSsoadToken())
                    .build());
            newCookies.add(new Cookie.Builder()
                    .domain(urlDomain)
                    .name("HKJCSSOCA")
                    .value(GlobalConfig.sharedInstance.getSsocaToken())
                    .build());
            newCookies.add(new Cookie.Builder()
                    .domain(urlDomain)
                    .name("HKJCSSOFO")
                    .value(GlobalConfig.sharedInstance.getSsofoToken())
                    .build());
        }

        LogUtils.d(TAG, "intercept Cookie, newCookies count: " + newCookies.size());

        return newCookies;
    }

    /**
     * Returns the position of the first "SSOCookie" entry, ignoring case, in the "choices" output.
     * It returns 0 when the value is a single matching item, and -1 when there is no match or no
     * choices output.
     */
    private int findOutputSSOCookieIndex(AuthSSOCookie.SSOCookieCallbackPut[] newOutputs) {
        int m = -1;
        AuthSSOCookie.SSOCookieCallbackPut targetPut = null;
        for (AuthSSOCookie.SSOCookieCallbackPut put: newOutputs) {
            String name = put.getName();
            if ("choices".equalsIgnoreCase(name)) {
                targetPut = put;
                break;
            }
        }
        if (targetPut == null) {
            return m;
        }

        Object valueObject = targetPut.getValue();
        LogUtils.d(TAG, "intercept findOutputSSOCookieIndex valueObject: " + valueObject.toString());
        if (valueObject instanceof List) {
            List<String> newList = new ArrayList<>();
            for (String value: (List<String>) valueObject) {
                newList.add(value);
            }
            for (int i = 0; i < newList.size(); i++) {
                String value = newList.get(i);
                if ("SSOCookie".equalsIgnoreCase(value)) {
                    m = i;
                    break;
                }
            }
        } else {
            // A value that is not a list counts as a one-item list, so a match can only be index
            // 0.
            String value = String.valueOf(valueObject);
            if ("SSOCookie".equalsIgnoreCase(value)) {
                m = 0;
            }
        }
        return m;
    }

    /**
     * Returns the IDToken1 value when it is a String. It returns null when the input or its value
     * is absent and "" for any other type, and neither can equal String.valueOf(m), so both keep
     * the flag off.
     */
    private String getInputIDToken1Value(AuthSSOCookie.SSOCookieCallbackPut[] newInputs) {
        String index = null;

        AuthSSOCookie.SSOCookieCallbackPut targetPut = null;
        for (AuthSSOCookie.SSOCookieCallbackPut put: newInputs) {
            String name = put.getName();
            if ("IDToken1".equalsIgnoreCase(name)) {
                targetPut = put;
                break;
            }
        }
        if (targetPut == null) {
            return index;
        }

        Object valueObject = targetPut.getValue();
        if (valueObject == null) {
            return index;
        }

        if (valueObject instanceof String) {
            index = valueObject.toString();
        } else {
            index = "";
        }
        return index;
    }
}
