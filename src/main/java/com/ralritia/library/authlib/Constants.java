/*
 * Holds the string keys, header names, error codes and separators shared across the library, along
 * with two helpers. One helper turns an ampersand-joined query string into a key/value map. The
 * other maps a device-binding exception to an error code string. The nested LastStage holder keeps
 * one mutable stage name and index in a single shared instance that any caller can read or
 * overwrite. No other part of the class holds state.
 */
package com.ralritia.library.authlib;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.forgerock.android.auth.devicebind.DeviceBindingErrorStatus;
import org.forgerock.android.auth.devicebind.DeviceBindingException;

@SuppressWarnings("all")
public class Constants {
    /**
     * The class only holds static members, so the private constructor keeps it from being
     * instantiated.
     */
    private Constants() {}

    /**
     * Every LogUtils call writes under this single Android log tag, and the caller's own tag goes
     * into the message text instead.
     */
    public static final String LOG_TAG = "@jc-func/jc-authlib";

    /**
     * These are error code strings handed to promise rejects and to LogUtils.printAndSendLog. The
     * 3090xx group is returned by convertToErrorCodeByBindingStatus, and the session listener
     * rejects with 300001, 300002, 305000, 310001 and 399001 to 399004.
     */
    public static final String CODE_300001 = "300001";
    public static final String CODE_300002 = "300002";
    public static final String CODE_300003 = "300003";
    public static final String CODE_300004 = "300004";
    public static final String CODE_301000 = "301000";
    public static final String CODE_301001 = "301001";
    public static final String CODE_302000 = "302000";
    public static final String CODE_302001 = "302001";
    public static final String CODE_303001 = "303001";
    public static final String CODE_303002 = "303002";
    public static final String CODE_304000 = "304000";
    public static final String CODE_304001 = "304001";
    public static final String CODE_305000 = "305000";
    public static final String CODE_305001 = "305001";
    public static final String CODE_307000 = "307000";
    public static final String CODE_307001 = "307001";
    public static final String CODE_307002 = "307002";
    public static final String CODE_307003 = "307003";
    public static final String CODE_308000 = "308000";
    public static final String CODE_308001 = "308001";
    public static final String CODE_308002 = "308002";
    public static final String CODE_309001 = "309001";
    public static final String CODE_309002 = "309002";
    public static final String CODE_309003 = "309003";
    public static final String CODE_309004 = "309004";
    public static final String CODE_309005 = "309005";
    public static final String CODE_309006 = "309006";
    public static final String CODE_310001 = "310001";
    public static final String CODE_310002 = "310002";
    public static final String CODE_310003 = "310003";
    public static final String CODE_311000 = "311000";
    public static final String CODE_312000 = "312000";
    public static final String CODE_313000 = "313000";
    public static final String CODE_399001 = "399001";
    public static final String CODE_399002 = "399002";
    public static final String CODE_399003 = "399003";
    public static final String CODE_399004 = "399004";

    public static final int KEY_AUTH_LEVEL_50 = 50;
    public static final int KEY_AUTH_LEVEL_55 = 55;
    
    /**
     * These values are sent or compared verbatim, so their exact case and underscores matter.
     */
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_OPEN_ID = "openid";
    public static final String KEY_EHS_CIAM_FIDO_ENROLL = "ehs_ciam_fido_enroll";
    public static final String KEY_HS_TXN_EWALLET = "hs_txn_ewallet";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";

    /**
     * These snake_case keys differ in spelling from the camelCase KEY_DEVICE_* and KEY_CHANNEL_ID
     * names in GlobalConfigName, so the two sets cannot be swapped for each other.
     */
    public static final String KEY_BINDING_CHANNEL_ID = "channel_id";
    public static final String KEY_BINDING_DEVICE_NAME = "device_name";
    public static final String KEY_BINDING_DEVICE_OS = "device_os";
    public static final String KEY_BINDING_DEVICE_MODEL_FOR_BINDING = "device_model";

    /**
     * These are the header names exactly as they are written into requests.
     */
    public static class RequestHeaderParams {
        public static final String KEY_API_VERSION = "API-version";
        public static final String KEY_USER_AGENT = "User-Agent";
        public static final String KEY_AUTHENTICATOR_ID = "Authenticator-Id";
        public static final String KEY_DEVICE_MODEL = "Device-Model";
        public static final String KEY_CHANNEL_ID = "Channel-Id";
        public static final String KEY_LOGIN_NAME = "Login-Name";
        public static final String KEY_X_FORGE_ROCK_TRANSACTION_ID = "X-ForgeRock-TransactionId";
        public static final String KEY_COOKIE = "Cookie";
        public static final String KEY_MOBILE_TRACE_ID = "Mobile-Trace-Id";
        public static final String KEY_MOBILE_TRACE_NAME = "App-Trace-Name";
        public static final String KEY_MOBILE_TRACE_NAME_ID = "App-Trace-Name-Id";
    }

    /**
     * These are camelCase names of configuration entries. Some fields use Java-style names and
     * others use KEY_ prefixes, but all of them are plain string keys.
     */
    public static class GlobalConfigName {
        public final static String LoginName = "loginName";
        public final static String MobileTraceId = "mobileTraceId";
        public final static String MobileTraceName = "appTraceName";
        public final static String MobileTraceNameId = "appTraceNameId";
        public static final String KEY_DEVICE_NAME = "deviceName";
        public static final String KEY_DEVICE_MODEL = "deviceModel";
        public static final String KEY_DEVICE_OS = "deviceOS";
        public static final String KEY_AUTHENTICATOR_ID = "authenticatorId";
        public static final String KEY_CHANNEL_ID = "channelId";
        public static final String KEY_USER_AGENT = "userAgent";
        public static final String KEY_API_VERSION = "apiVersion";
        public static final String KEY_DEVICE_MODEL_FOR_BINDING = "deviceModelForBinding";
        public static final String KEY_APPLICATION_ID = "applicationId";
        public static final String KEY_SSOCA_TOKEN = "ssocaToken";
        public static final String KEY_SSOAD_TOKEN = "ssoadToken";
        public static final String KEY_SSOFO_TOKEN = "ssofoToken";
        public final static String KEY_REMOVE_OPEN_ID_FOR_REFRESH_TOKEN = "removeOpenIDForRefreshToken";
        public final static String KEY_REMOVE_HSTXN_EWALLET_FOR_REFRESH_TOKEN = "removeHSTxnEwalletForRefreshToken";
        public final static String KEY_REMOVE_EHS_CIAM_FIDO_ENROLL_FOR_REFRESH_TOKEN = "removeEHSCiamFidoEnrollForRefreshToken";
        public final static String KEY_REMOVE_ALL_SCOPE_FOR_REFRESH_TOKEN = "removeAllScopeForRefreshToken";
        public final static String KEY_AUTH_JOURNEY_NAME = "authJourneyName";
        public final static String KEY_CASH_OUT_JOURNEY_NAME = "cashOutJourneyName";
        public final static String KEY_BIOMETRIC_AUTHENTICATE_JOURNEY_NAME = "biometricAuthenticateJourneyName";
    }

    /**
     * These are query parameter names, and KEY_FORCE_AUTH is capitalized, unlike the others.
     */
    public static class RequestUrlParams {
        public static final String KEY_AUTH_TREE = "authTree";
        public static final String KEY_STAGE = "stage";
        public static final String KEY_ACTION_TYPE = "actionType";
        public static final String KEY_AUTH_INDEX_VALUE = "authIndexValue";
        public static final String KEY_FORCE_AUTH = "ForceAuth";
    }

    public static class RequestActionPayload {
        public static final String KEY_TREE = "tree";
    }

    public static class RequestBodyValue {
        public static final String CHOICE_CALLBACK = "ChoiceCallback";
        public static final String CHOICES = "choices";
        public static final String ID_TOKEN1 = "IDToken1";
        public static final String SSO_COOKIE = "SSOCookie";
    }

    public static class RequestCookieHeaderValue {
        public static final String HKJCSSOCA = "HKJCSSOCA";
        public static final String HKJCSSOAD = "HKJCSSOAD";
        public static final String HKJCSSOFO = "HKJCSSOFO";
    }

    /**
     * These are passed to String.split, which treats its argument as a regex. None of these four
     * characters is special in a regex, so each one splits literally.
     */
    public static class RequestSpiltChar {
        public static final String SYMBOL_SEMICOLON = ";";
        public static final String SYMBOL_EQUAL = "=";
        public static final String SYMBOL_AND = "&";
        public static final String SYMBOL_UNDER_LINE = "_";
    }

    public static Map<String, String> getParameterMap(String url) {
        Map<String, String> map = new HashMap<>();
        // Null or empty input returns an empty mutable map, never null.
        if (TextUtils.isEmpty(url)) {
            return map;
        }

        // Splitting "a=1&&b=2" yields an empty middle item. That item has an empty key, so the
        // check below drops it. Trailing empty items are removed by split itself.
        String[] array = url.split(Constants.RequestSpiltChar.SYMBOL_AND);
        for (String item : array) {
            // Split at the first "=" only. "t=a=b" maps t to "a=b", and "a=" or a bare "a"
            // maps a to "".
            String[] itemArray = item.split(Constants.RequestSpiltChar.SYMBOL_EQUAL, 2);
            // URLDecoder also turns "+" into a space, so "q=a+b" maps q to "a b".
            try {
                String key =
                        itemArray.length > 0 && !TextUtils.isEmpty(itemArray[0])
                                ? URLDecoder.decode(itemArray[0], "UTF-8")
                                : "";
                String value =
                        itemArray.length > 1 && !TextUtils.isEmpty(itemArray[1])
                                ? URLDecoder.decode(itemArray[1], "UTF-8")
                                : "";
                // An item with an empty key, such as "=x", is dropped. When a key repeats, the
                // later value replaces the earlier one, so "a=1&a=2" gives a mapped to "2".
                if (!TextUtils.isEmpty(key)) {
                    map.put(key, value);
                }
            } catch (UnsupportedEncodingException e) {
                // Only this item is lost. The loop goes on with the remaining items, and the map
                // built so far is still returned.
                LogUtils.e(Constants.LOG_TAG, "getURLParamMap occurs exception, " + e.getMessage(), e);
            }
        }
        return map;
    }

    /**
     * Tests the ForgeRock status subtype with instanceof, in order, and returns the matching
     * library code; for example, a Timeout status gives "309001". A status that matches none of
     * the six falls back to its own getErrorCode value, turned into text with String.valueOf.
     */
    public static String convertToErrorCodeByBindingStatus(DeviceBindingException exception) {
        // A null status fails every instanceof test and then throws a NullPointerException at
        // getErrorCode, so the exception must carry a status.
        DeviceBindingErrorStatus status = exception.getStatus();
        if (status instanceof DeviceBindingErrorStatus.Timeout) {
            return CODE_309001;
        } else if (status instanceof DeviceBindingErrorStatus.Abort) {
            return CODE_309002;
        } else if (status instanceof DeviceBindingErrorStatus.Unsupported) {
            return CODE_309003;
        } else if (status instanceof DeviceBindingErrorStatus.ClientNotRegistered) {
            return CODE_309004;
        } else if (status instanceof DeviceBindingErrorStatus.UnAuthorize) {
            return CODE_309005;
        } else if (status instanceof DeviceBindingErrorStatus.InvalidCustomClaims) {
            return CODE_309006;
        }
        return String.valueOf(status.getErrorCode());
    }

    /**
     * This process-wide holder starts with an empty name and index 0. The setters overwrite both
     * values in place, so the last writer wins and every reader sees the same values.
     */
    public static class LastStage {
        private LastStage() {}
        /**
         * This is the one instance that callers share, and the private constructor above stops
         * others from being made.
         */
        public static LastStage sharedInstance = new LastStage();
        private String stageName = "";
        private int stageIndex = 0;

        public int getStageIndex() {
            return stageIndex;
        }
        public String getStageName() {
            return stageName;
        }
        public void setStageIndex(int stageIndex) {
            this.stageIndex = stageIndex;
        }
        public void setStageName(String stageName) {
            this.stageName = stageName;
        }
    }
}
