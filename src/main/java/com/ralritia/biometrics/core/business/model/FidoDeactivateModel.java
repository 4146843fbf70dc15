/*
 * Holds the parsed fields of the deactivation reply, of which onDeactivate reads only the
 * deregistration request, the error code and message, and the FIDO status. Success is judged on
 * two levels: errorCode 0 for the server, and a parsed FIDO status of 200 or 201.
 */
package com.ralritia.biometrics.core.business.model;

import com.ralritia.biometrics.utils.FPLog;

import java.io.Serializable;

/**
 * Reply to the deactivate request (12008): the UAF deregistration request for this device.
 */
public class FidoDeactivateModel implements Serializable {
    private String challengeID;
    private String authenticatorID;
    private String status;
    private String fidoDeregistrationRequest;
    /**
     * Kept as text, and parsed again by getFidoStatusCode on every call.
     */
    private String fidoStatusCode;
    private String serverData;
    /**
     * Zero means the server accepted the request. Because int fields start at 0, a reply that
     * never sets this reads as successful.
     */
    private int errorCode;
    private String errorMsg;
    private String timestamp;
    private String version;
    private String sessionID;
    private String apiMSessionId;
    private String id;

    public String getFidoDeregistrationRequest() {
        return fidoDeregistrationRequest;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * FIDOStatusCode as a number; -1 when it is missing or not a number.
     */
    public int getFidoStatusCode() {
        int code;
        try {
            // Catching Exception covers a null value, for which parseInt throws
            // NumberFormatException, as well as text such as " 200". Each failed parse is logged.
            code = Integer.parseInt(fidoStatusCode);
        } catch (Exception e) {
            FPLog.e(e.getMessage());
            code = -1;
        }
        return code;
    }

    public boolean isFidoSuccessful() {
        // Only 200 and 201 count as success, so 204 or a missing status (-1) is a FIDO failure.
        int code = getFidoStatusCode();
        return (200 == code) || (201 == code);
    }

    public boolean isSuccessful() {
        return 0 == errorCode;
    }

    public void setChallengeID(String challengeID) {
        this.challengeID = challengeID;
    }

    public void setAuthenticatorID(String authenticatorID) {
        this.authenticatorID = authenticatorID;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFidoDeregistrationRequest(String fidoDeregistrationRequest) {
        this.fidoDeregistrationRequest = fidoDeregistrationRequest;
    }

    public void setFidoStatusCode(String fidoStatusCode) {
        this.fidoStatusCode = fidoStatusCode;
    }

    public void setServerData(String serverData) {
        this.serverData = serverData;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setApiMSessionId(String apiMSessionId) {
        this.apiMSessionId = apiMSessionId;
    }

    public void setId(String id) {
        this.id = id;
    }
}
