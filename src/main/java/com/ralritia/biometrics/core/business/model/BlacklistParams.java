/*
 * Holds the URL for a blacklist request, optional headers and a static-XML flag; the URL comes
 * only from the constructor, while the headers stay null until setMapHeaders is called.
 */
package com.ralritia.biometrics.core.business.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Map;

public class BlacklistParams implements Serializable {
    private static final long serialVersionUID = 534345675565604109L;

    private String mBlackListURL;
    /**
     * Stored and returned as the same map reference, so edits made through either side are shared.
     */
    private Map<String, String> mapHeaders;
    private boolean isUseStaticXML = false;

    public BlacklistParams(@NonNull String blackListURL) {
        this.mBlackListURL = blackListURL;
    }

    public String getBlackListURL() {
        return mBlackListURL;
    }

    public Map<String, String> getMapHeaders() {
        return mapHeaders;
    }

    public boolean isUseStaticXML() {
        return isUseStaticXML;
    }

    public void setMapHeaders(@NonNull Map<String, String> mapHeaders) {
        this.mapHeaders = mapHeaders;
    }

    public void setUseStaticXML(boolean useStaticXML) {
        isUseStaticXML = useStaticXML;
    }

    /**
     * Leaves mapHeaders out, so the printed text shows only the URL and the flag.
     */
    @Override
    public String toString() {
        return "BlacklistParams{" +
                "mBlackListURL='" + mBlackListURL + '\'' +
                ", isUseStaticXML=" + isUseStaticXML +
                '}';
    }
}
