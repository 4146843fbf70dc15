/*
 * Holds one process-wide set of string settings (journey names, device details, trace ids, tokens,
 * user agent, login name) plus four boolean flags read through need… methods. Each string field
 * starts as an empty string, so getters return "" rather than null until something is set. Every
 * string setter except setApiVersion ignores null or empty input, so once a value is stored it can
 * be replaced but never cleared. The one shared instance is built when the class initializes, and
 * callers reach it through sharedInstance because the constructor is private.
 */
package com.ralritia.library.authlib.models;

import android.text.TextUtils;

public class GlobalConfig {
    private String apiVersion;
    private String authJourneyName;
    private String biometricAuthenticateJourneyName;
    private String cashOutJourneyName;
    private String applicationId;
    private String channelId;
    private String deviceModel;
    private String deviceModelForBinding;
    private String deviceOS;
    private String deviceName;
    private String loginName;
    private String authenticatorId;
    private String mobileTraceId;
    private String mobileTraceName;
    private String mobileTraceNameId;
    private String ssocaToken;
    private String ssoadToken;
    private String ssofoToken;
    private String userAgent;

    /**
     * Unlike the string fields, these flags can be switched either way at any time; only the
     * all-scope flag starts as true.
     */
    private boolean removeAllScopeForRefreshToken;
    private boolean removeHSTxnEwalletForRefreshToken;
    private boolean removeOpenIDForRefreshToken;
    private boolean removeEHSCiamFidoEnrollForRefreshToken;


    /**
     * Returns the flag exactly as the matching setRemove… method left it, or the constructor
     * default if no setter was called.
     */
    public boolean needRemoveAllScopeForRefreshToken() {
        return removeAllScopeForRefreshToken;
    }

    public boolean needRemoveHSTxnEwalletForRefreshToken() {
        return removeHSTxnEwalletForRefreshToken;
    }

    public boolean needRemoveOpenIDForRefreshToken() {
        return removeOpenIDForRefreshToken;
    }

    public boolean needRemoveEHSCiamFidoEnrollForRefreshToken() {
        return removeEHSCiamFidoEnrollForRefreshToken;
    }

    /**
     * Stays "" until set; it is the only string getter that can return null, after
     * setApiVersion(null).
     */
    public String getApiVersion() {
        return apiVersion;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getAuthJourneyName() {
        return authJourneyName;
    }

    public String getAuthenticatorId() {
        return authenticatorId;
    }

    public String getBiometricAuthenticateJourneyName() {
        return biometricAuthenticateJourneyName;
    }

    public String getCashOutJourneyName() {
        return cashOutJourneyName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceModelForBinding() {
        return deviceModelForBinding;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMobileTraceId() {
        return mobileTraceId;
    }

    public String getMobileTraceName() {
        return mobileTraceName;
    }

    public String getMobileTraceNameId() {
        return mobileTraceNameId;
    }

    /**
     * Each token getter returns "" until a non-empty token is stored, and keeps returning the last
     * non-empty token after that.
     */
    public String getSsoadToken() {
        return ssoadToken;
    }

    public String getSsocaToken() {
        return ssocaToken;
    }

    public String getSsofoToken() {
        return ssofoToken;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * No emptiness guard here: setApiVersion("") resets the value to "" and setApiVersion(null)
     * stores null, which no other string setter allows.
     */
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setApplicationId(String applicationId) {
        // TextUtils.isEmpty is true for null and for zero length, so such calls are dropped; for
        // example after setApplicationId("app1"), a call with "" leaves "app1". A blank string
        // such as " " has length one and is stored.
        if (!TextUtils.isEmpty(applicationId)) this.applicationId = applicationId;
    }

    public void setAuthJourneyName(String authJourneyName) {
        if (!TextUtils.isEmpty(authJourneyName)) this.authJourneyName = authJourneyName;
    }

    public void setAuthenticatorId(String id) {
        if (!TextUtils.isEmpty(id)) this.authenticatorId = id;
    }

    public void setBiometricAuthenticateJourneyName(String biometricAuthenticateJourneyName) {
        if (!TextUtils.isEmpty(biometricAuthenticateJourneyName))this.biometricAuthenticateJourneyName = biometricAuthenticateJourneyName;
    }

    public void setCashOutJourneyName(String cashOutJourneyName) {
        if (!TextUtils.isEmpty(cashOutJourneyName)) this.cashOutJourneyName = cashOutJourneyName;
    }

    public void setChannelId(String channelId) {
        if (!TextUtils.isEmpty(channelId))this.channelId = channelId;
    }

    public void setDeviceModel(String deviceModel) {
        if (!TextUtils.isEmpty(deviceModel)) this.deviceModel = deviceModel;
    }

    public void setDeviceModelForBinding(String deviceModelForBinding) {
        if (!TextUtils.isEmpty(deviceModelForBinding)) this.deviceModelForBinding = deviceModelForBinding;
    }

    public void setDeviceName(String deviceName) {
        if (!TextUtils.isEmpty(deviceName)) this.deviceName = deviceName;
    }

    public void setDeviceOS(String deviceOS) {
        if (!TextUtils.isEmpty(deviceOS)) this.deviceOS = deviceOS;
    }

    public void setLoginName(String loginName) {
        if (!TextUtils.isEmpty(loginName)) this.loginName = loginName;
    }

    public void setMobileTraceId(String mobileTraceId) {
        if (!TextUtils.isEmpty(mobileTraceId))this.mobileTraceId = mobileTraceId;
    }

    public void setMobileTraceName(String mobileTraceName) {
        if (!TextUtils.isEmpty(mobileTraceName)) this.mobileTraceName = mobileTraceName;
    }

    public void setMobileTraceNameId(String mobileTraceNameId) {
        if (!TextUtils.isEmpty(mobileTraceNameId)) this.mobileTraceNameId = mobileTraceNameId;
    }

    /**
     * Plain assignment, so passing false turns off the all-scope flag even though the constructor
     * set it to true.
     */
    public void setRemoveAllScopeForRefreshToken(boolean value) {
        removeAllScopeForRefreshToken = value;
    }

    public void setRemoveEHSCiamFidoEnrollForRefreshToken(boolean value) {
        removeEHSCiamFidoEnrollForRefreshToken = value;
    }

    public void setRemoveHSTxnEwalletForRefreshToken(boolean value) {
        removeHSTxnEwalletForRefreshToken = value;
    }

    public void setRemoveOpenIDForRefreshToken(boolean value) {
        removeOpenIDForRefreshToken = value;
    }

    /**
     * Same rule as the other guarded setters: passing null or "" keeps the previous token, so a
     * stored token cannot be cleared through this class.
     */
    public void setSsoadToken(String ssoadToken) {
        if (!TextUtils.isEmpty(ssoadToken))this.ssoadToken = ssoadToken;
    }

    public void setSsocaToken(String ssocaToken) {
        if (!TextUtils.isEmpty(ssocaToken)) this.ssocaToken = ssocaToken;
    }

    public void setSsofoToken(String ssofoToken) {
        if (!TextUtils.isEmpty(ssofoToken)) this.ssofoToken = ssofoToken;
    }

    public void setUserAgent(String userAgent) {
        if (!TextUtils.isEmpty(userAgent)) this.userAgent = userAgent;
    }


    /**
     * Created once during class initialization; every caller that reads this field without
     * reassigning it shares the same settings.
     */
    public static GlobalConfig sharedInstance = new GlobalConfig();

    /**
     * Private, so only the static field above creates an instance; it fills every string field
     * with "" so no getter starts out returning null.
     */
    private GlobalConfig() {
        authJourneyName = "";
        biometricAuthenticateJourneyName = "";
        cashOutJourneyName = "";
        applicationId = "";
        channelId = "";
        deviceModel = "";
        userAgent = "";
        ssocaToken = "";
        ssoadToken = "";
        ssofoToken = "";
        authenticatorId = "";

        // Default flag state: only the all-scope removal is on; the other three stay off until a
        // setter enables them.
        removeAllScopeForRefreshToken = true;
        removeHSTxnEwalletForRefreshToken = false;
        removeOpenIDForRefreshToken = false;
        removeEHSCiamFidoEnrollForRefreshToken = false;

        deviceModelForBinding = "";
        deviceOS = "";
        deviceName = "";
        mobileTraceId = "";
        mobileTraceName = "";
        mobileTraceNameId = "";
        loginName = "";
        apiVersion = "";
    }
}
