/*
 * Collects the inputs for an enrolment exchange: two endpoint URLs, a language and a web account
 * from the constructor, plus bet account, sequence number, session ids, client IP, challenge id
 * and FIDO registration response filled in later through setters. It is a plain holder with no
 * validation and no derived values. Fields not yet set read as null, and the static-XML flag reads
 * false.
 */
package com.ralritia.biometrics.core.business.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public class EnrollRequestParams implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 5358112864211599814L;

    private String mRegistrationURL;
    private String mEnrollURL;
    private String webAccount;
    private String lang;
    private String betAccount;
    private String sequenceNumber;
    private String sessionId;
    private String apiMSessionId;
    private String clientIP;
    private String challengeId;
    private String fidoRegistrationResponse;

    /**
     * False unless setUseStaticXML(true) is called.
     */
    private boolean isUseStaticXML = false;

    /**
     * The parameter order is registrationURL, enrollURL, lang, webAccount, but the fields are
     * assigned webAccount before lang. All four are Strings, so swapping lang and webAccount at a
     * call site compiles and silently stores each value in the other's field.
     */
    public EnrollRequestParams(@NonNull String registrationURL, @NonNull String enrollURL, String lang, String webAccount) {
        this.mRegistrationURL = registrationURL;
        this.mEnrollURL = enrollURL;
        this.webAccount = webAccount;
        this.lang = lang;
    }

    @Nullable
    public String getApiMSessionId() {
        return apiMSessionId;
    }

    @Nullable
    public String getBetAccount() {
        return betAccount;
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
    public String getEnrollURL() {
        return mEnrollURL;
    }

    @Nullable
    public String getFidoRegistrationResponse() {
        return fidoRegistrationResponse;
    }

    @Nullable
    public String getLang() {
        return lang;
    }

    @Nullable
    public String getRegistrationURL() {
        return mRegistrationURL;
    }

    @Nullable
    public String getSequenceNumber() {
        return sequenceNumber;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    @Nullable
    public String getWebAccount() {
        return webAccount;
    }

    public boolean isUseStaticXML() {
        return isUseStaticXML;
    }

    public void setApiMSessionId(@NonNull String apiMSessionId) {
        this.apiMSessionId = apiMSessionId;
    }

    public void setBetAccount(@NonNull String betAccount) {
        this.betAccount = betAccount;
    }

    public void setChallengeId(@NonNull String challengeId) {
        this.challengeId = challengeId;
    }

    public void setClientIP(@NonNull String clientIP) {
        this.clientIP = clientIP;
    }

    public void setEnrollURL(@NonNull String enrollURL) {
        this.mEnrollURL = enrollURL;
    }

    /**
     * Stores the response string as given; nothing here parses or checks it.
     */
    public void setFidoRegistrationResponse(@NonNull String fidoRegistrationResponse) {
        this.fidoRegistrationResponse = fidoRegistrationResponse;
    }

    public void setLang(@NonNull String lang) {
        this.lang = lang;
    }

    public void setRegistrationURL(@NonNull String registrationURL) {
        this.mRegistrationURL = registrationURL;
    }

    public void setSequenceNumber(@NonNull String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setSessionId(@NonNull String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUseStaticXML(boolean useStaticXML) {
        isUseStaticXML = useStaticXML;
    }

    public void setWebAccount(@NonNull String webAccount) {
        this.webAccount = webAccount;
    }

    /**
     * Prints all twelve instance fields in declaration order, which differs from the constructor's
     * argument order; a field never set shows as null.
     */
    @Override
    public String toString() {
        return "EnrollRequestParams{" +
                "mRegistrationURL='" + mRegistrationURL + '\'' +
                ", mEnrollURL='" + mEnrollURL + '\'' +
                ", webAccount='" + webAccount + '\'' +
                ", betAccount='" + betAccount + '\'' +
                ", sequenceNumber='" + sequenceNumber + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", apiMSessionId='" + apiMSessionId + '\'' +
                ", clientIP='" + clientIP + '\'' +
                ", challengeId='" + challengeId + '\'' +
                ", fidoRegistrationResponse='" + fidoRegistrationResponse + '\'' +
                ", lang='" + lang + '\'' +
                ", isUseStaticXML=" + isUseStaticXML +
                '}';
    }
}
