/*
 * Carries the inputs for an authentication exchange. Three endpoint URLs and a language come from
 * the constructor. Session, client, challenge, authenticator, FIDO request/response, network,
 * location and header values are filled in later through setters. The object is only a holder: it
 * performs no validation, and each field stays null (or its default) until its setter runs, so
 * whatever a request needs must be set before the object is handed on. toString lists every field.
 */
package com.ralritia.biometrics.core.business.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;

public class AuthenticateRequestParams implements Serializable {
    /**
     * Fixed stream version for Java serialization; changing it makes instances serialized with the
     * old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 617713695166525097L;

    private String mAuthenticateURL;
    private String mValidateAuthURL;
    private String mReAuthenticationURL;
    private String sessionId;
    private String apiMSessionId;
    private String clientIP;
    private String challengeId;
    private String authenticatorID;
    private String fidoAuthenticationResponse;
    private String fidoAuthenticationRequest;
    private String lang;
    private String network;
    private String Longitude;
    private String latitude;
    /**
     * Stored by reference exactly as passed to setMapHeaders and null until then; getMapHeaders
     * returns that same map, so changes made through either side are shared.
     */
    private Map<String, String> mapHeaders;
    /**
     * Kept as strings rather than booleans; both isEWallet and reAuthentication start as "0", so
     * they hold a value even if their setters are never called.
     */
    private String isEWallet = "0";
    private String reAuthentication = "0";

    /**
     * False unless setUseStaticXML(true) is called.
     */
    private boolean isUseStaticXML = false;

    /**
     * Only the three URLs and lang are set here, and every other String field except isEWallet and
     * reAuthentication starts null; all four arguments are Strings, so passing them in the wrong
     * order still compiles and silently stores each value in the wrong field.
     */
    public AuthenticateRequestParams(String authenticateURL, String validateAuthURL, String reAuthenticationURL, String lang) {
        this.mAuthenticateURL = authenticateURL;
        this.mValidateAuthURL = validateAuthURL;
        this.mReAuthenticationURL = reAuthenticationURL;
        this.lang = lang;
    }

    @Nullable
    public String getApiMSessionId() {
        return apiMSessionId;
    }

    @Nullable
    public String getAuthenticateURL() {
        return mAuthenticateURL;
    }

    @Nullable
    public String getAuthenticatorID() {
        return authenticatorID;
    }

    @Nullable
    public String getChallengeId() {
        return challengeId;
    }

    @Nullable
    public String getClientIP() {
        return clientIP;
    }

    @Nullable
    public String getFidoAuthenticationRequest() {
        return fidoAuthenticationRequest;
    }

    @Nullable
    public String getFidoAuthenticationResponse() {
        return fidoAuthenticationResponse;
    }

    public String getIsEWallet() {
        return isEWallet;
    }

    @Nullable
    public String getLang() {
        return lang;
    }

    @Nullable
    public String getLatitude() {
        return latitude;
    }

    /**
     * Reads the capitalised Longitude field that setLongitude writes, while latitude uses a
     * lower-case field name.
     */
    @Nullable
    public String getLongitude() {
        return Longitude;
    }

    public Map<String, String> getMapHeaders() {
        return mapHeaders;
    }

    @Nullable
    public String getNetwork() {
        return network;
    }

    @Nullable
    public String getReAuthentication() {
        return reAuthentication;
    }

    @Nullable
    public String getReAuthenticationURL() {
        return mReAuthenticationURL;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    @Nullable
    public String getValidateAuthURL() {
        return mValidateAuthURL;
    }

    public boolean isUseStaticXML() {
        return isUseStaticXML;
    }

    public void setApiMSessionId(@NonNull String apiMSessionId) {
        this.apiMSessionId = apiMSessionId;
    }

    public void setAuthenticateURL(@NonNull String authenticateURL) {
        this.mAuthenticateURL = authenticateURL;
    }

    public void setAuthenticatorID(@NonNull String authenticatorID) {
        this.authenticatorID = authenticatorID;
    }

    public void setChallengeId(@NonNull String challengeId) {
        this.challengeId = challengeId;
    }

    public void setClientIP(@NonNull String clientIP) {
        this.clientIP = clientIP;
    }

    public void setFidoAuthenticationRequest(@NonNull String fidoAuthenticationRequest) {
        this.fidoAuthenticationRequest = fidoAuthenticationRequest;
    }

    public void setFidoAuthenticationResponse(@NonNull String fidoAuthenticationResponse) {
        this.fidoAuthenticationResponse = fidoAuthenticationResponse;
    }

    public void setIsEWallet(@NonNull String isEWallet) {
        this.isEWallet = isEWallet;
    }

    public void setLang(@NonNull String lang) {
        this.lang = lang;
    }

    public void setLatitude(@NonNull String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(@NonNull String longitude) {
        this.Longitude = longitude;
    }

    public void setMapHeaders(@NonNull Map<String, String> mapHeaders) {
        this.mapHeaders = mapHeaders;
    }

    public void setNetwork(@NonNull String network) {
        this.network = network;
    }

    public void setReAuthentication(@NonNull String reAuthentication) {
        this.reAuthentication = reAuthentication;
    }

    public void setReAuthenticationURL(@NonNull String reAuthenticationURL) {
        this.mReAuthenticationURL = reAuthenticationURL;
    }

    public void setSessionId(@NonNull String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUseStaticXML(boolean useStaticXML) {
        isUseStaticXML = useStaticXML;
    }

    public void setValidateAuthURL(@NonNull String validateAuthURL) {
        this.mValidateAuthURL = validateAuthURL;
    }

    /**
     * Concatenates every field in declaration order, including mapHeaders through the map's own
     * toString; a field never set prints as null.
     */
    @Override
    public String toString() {
        return "AuthenticateRequestParams{" +
                "mAuthenticateURL='" + mAuthenticateURL + '\'' +
                ", mValidateAuthURL='" + mValidateAuthURL + '\'' +
                ", mReAuthenticationURL='" + mReAuthenticationURL + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", apiMSessionId='" + apiMSessionId + '\'' +
                ", clientIP='" + clientIP + '\'' +
                ", challengeId='" + challengeId + '\'' +
                ", authenticatorID='" + authenticatorID + '\'' +
                ", fidoAuthenticationResponse='" + fidoAuthenticationResponse + '\'' +
                ", fidoAuthenticationRequest='" + fidoAuthenticationRequest + '\'' +
                ", lang='" + lang + '\'' +
                ", network='" + network + '\'' +
                ", Longitude='" + Longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", mapHeaders=" + mapHeaders +
                ", isEWallet='" + isEWallet + '\'' +
                ", reAuthentication='" + reAuthentication + '\'' +
                ", isUseStaticXML=" + isUseStaticXML +
                '}';
    }
}
