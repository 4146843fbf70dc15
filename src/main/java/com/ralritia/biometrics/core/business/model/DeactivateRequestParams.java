/*
 * Holds the inputs for a deactivation request: URL and language from the constructor, an
 * authenticator id set afterwards, and a static-XML flag that starts false. Every field can be
 * replaced through its setter.
 */
package com.ralritia.biometrics.core.business.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class DeactivateRequestParams implements Serializable {
    private static final long serialVersionUID = 9124212258433892133L;

    private String mDeactivateURL;
    /**
     * Not taken by the constructor, so getAuthenticatorID returns null until setAuthenticatorID is
     * called.
     */
    private String authenticatorID;
    private String lang;

    private boolean isUseStaticXML = false;

    public DeactivateRequestParams(@NonNull String deactivateURL, String lang) {
        this.mDeactivateURL = deactivateURL;
        this.lang = lang;
    }

    public String getAuthenticatorID() {
        return authenticatorID;
    }

    public String getDeactivateURL() {
        return mDeactivateURL;
    }

    public String getLang() {
        return lang;
    }

    public boolean isUseStaticXML() {
        return isUseStaticXML;
    }

    public void setAuthenticatorID(@NonNull String authenticatorID) {
        this.authenticatorID = authenticatorID;
    }

    public void setDeactivateURL(@NonNull String deactivateURL) {
        this.mDeactivateURL = deactivateURL;
    }

    public void setLang(@NonNull String lang) {
        this.lang = lang;
    }

    public void setUseStaticXML(boolean useStaticXML) {
        isUseStaticXML = useStaticXML;
    }

    /**
     * A field that was never set prints as the word null.
     */
    @Override
    public String toString() {
        return "DeactivateRequestParams{" +
                "mDeactivateURL='" + mDeactivateURL + '\'' +
                ", authenticatorID='" + authenticatorID + '\'' +
                ", lang='" + lang + '\'' +
                ", isUseStaticXML=" + isUseStaticXML +
                '}';
    }
}
