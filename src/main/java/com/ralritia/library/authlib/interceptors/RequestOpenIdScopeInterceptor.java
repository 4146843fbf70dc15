/*
 * Edits the form body of REFRESH_TOKEN requests to strip scope values according to GlobalConfig
 * flags. Other actions, or a missing or empty body or scope, leave the request untouched. One flag
 * removes the whole scope parameter and takes precedence. Otherwise each of three flags removes
 * one named value from the space-separated scope list, and the body is rebuilt with the original
 * content type.
 */
package com.ralritia.library.authlib.interceptors;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.ralritia.library.authlib.Constants;
import com.ralritia.library.authlib.LogUtils;
import com.ralritia.library.authlib.models.GlobalConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.forgerock.android.auth.Action;
import org.forgerock.android.auth.Body;
import org.forgerock.android.auth.FRRequestInterceptor;
import org.forgerock.android.auth.Request;

/**
 * 刷新Token时，按配置去除请求参数scope中的值
 *
 */
public class RequestOpenIdScopeInterceptor implements FRRequestInterceptor<Action> {

    private final String TAG = RequestOpenIdScopeInterceptor.class.getSimpleName();

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    @Override
    public Request intercept(@NonNull Request request, Action action) {

        if (action == null) {
            return request;
        }

        if (!"REFRESH_TOKEN".equals(action.getType())) {
            return request;
        }

        Body oldBody = request.body();
        if (oldBody == null) {
            return request;
        }

        // The body bytes are read as a URL-form string and parsed into a parameter map, so scope
        // can be edited as a single value.
        String old_bodyContent = new String(oldBody.getContent());
        LogUtils.d(TAG, "intercept old bodyContent length: " + old_bodyContent.length());
        if (TextUtils.isEmpty(old_bodyContent)) {
            return request;
        }

        Map<String, String> parameterMap = Constants.getParameterMap(old_bodyContent);
        String old_scopeParam = parameterMap.get("scope");
        LogUtils.d(TAG, "intercept old scopeParam: " + old_scopeParam);
        if (TextUtils.isEmpty(old_scopeParam)) {
            return request;
        }

        // When this flag is set, the three single-value flags below are not consulted at all.
        if (GlobalConfig.sharedInstance.needRemoveAllScopeForRefreshToken()) {
            parameterMap.remove("scope");
        } else {
            // The scope is split on single spaces. Example: "openid profile hs_txn_ewallet" with
            // only the openid flag set becomes "profile hs_txn_ewallet".
            String[] old_scopeArray = old_scopeParam.split(" ");
            ArrayList<String> new_scopeList = new ArrayList<>(old_scopeArray.length);
            Collections.addAll(new_scopeList, old_scopeArray);

            if (GlobalConfig.sharedInstance.needRemoveEHSCiamFidoEnrollForRefreshToken()) {
                List<String> emailToBeRemoved = new ArrayList<String>();
                emailToBeRemoved.add("ehs_ciam_fido_enroll");
                // removeAll drops every copy of the value, not only the first.
                new_scopeList.removeAll(emailToBeRemoved);
            }

            if (GlobalConfig.sharedInstance.needRemoveOpenIDForRefreshToken()) {
                List<String> emailToBeRemoved = new ArrayList<String>();
                emailToBeRemoved.add("openid");
                new_scopeList.removeAll(emailToBeRemoved);
            }

            if (GlobalConfig.sharedInstance.needRemoveHSTxnEwalletForRefreshToken()) {
                List<String> emailToBeRemoved = new ArrayList<String>();
                emailToBeRemoved.add("hs_txn_ewallet");
                new_scopeList.removeAll(emailToBeRemoved);
            }

            StringBuilder builder = new StringBuilder();
            for (String item : new_scopeList) {
                builder.append(item).append(" ");
            }
            // replace works here because the scope key was checked to exist above. The trailing
            // space from the loop is trimmed away.
            parameterMap.replace("scope", builder.toString().trim());
        }

        StringBuilder bodyBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            bodyBuilder.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append("&");
        }
        // Cuts the '&' left after the last key=value pair.
        int n = bodyBuilder.length();
        String newBodyContent = bodyBuilder.replace(n - 1, n, "").toString();

        // The original content type is kept, so the server parses the new body the same way.
        Body newBody = new Body(newBodyContent, oldBody.getContentType());

        return request.newBuilder()
                .post(newBody)
                .build();
    }
}
