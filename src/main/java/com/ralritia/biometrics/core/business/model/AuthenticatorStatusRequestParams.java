/*
 * Holds the inputs for an enrolment-status request: an endpoint URL set once in the constructor, a
 * session id and language that can be replaced later, and a static-XML flag that starts false.
 */
package com.ralritia.biometrics.core.business.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class AuthenticatorStatusRequestParams implements Serializable {
    /**
     * Changing this value breaks deserialization of instances written with the old one.
     */
    private static final long serialVersionUID = 8641066595310901498L;

    private final String mEnrollUserStatusURL;
    private String sessionID;
    private String lang;

    private boolean isUseStaticXML = false;

    public AuthenticatorStatusRequestParams(@NonNull String enrollUserStatusURL, String sessionID, String lang) {
        this.mEnrollUserStatusURL = enrollUserStatusURL;
        this.sessionID = sessionID;
        this.lang = lang;
    }

    public String getEnrollUserStatusURL() {
        return mEnrollUserStatusURL;
    }

    public String getLang() {
        return lang;
    }

    public String getSessionID() {
        return sessionID;
    }

    public boolean isUseStaticXML() {
        return isUseStaticXML;
    }

    public void setLang(@NonNull String lang) {
        this.lang = lang;
    }

    public void setSessionID(@NonNull String sessionID) {
        this.sessionID = sessionID;
    }

    public void setUseStaticXML(boolean useStaticXML) {
        isUseStaticXML = useStaticXML;
    }

    @Override
    public String toString() {
        return "AuthenticatorStatusRequestParams{" +
                "mEnrollUserStatusURL='" + mEnrollUserStatusURL + '\'' +
                ", sessionID='" + sessionID + '\'' +
                ", lang='" + lang + '\'' +
                ", isUseStaticXML=" + isUseStaticXML +
                '}';
    }
}
