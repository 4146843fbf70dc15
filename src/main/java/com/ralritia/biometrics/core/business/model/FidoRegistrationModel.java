/*
 * Holds the parsed fields of the registration reply. onRegistration copies its session id, client
 * IP, challenge id and APIM session id into the enroll params, forwards its sequence number, and
 * then decides the outcome from errorCode and the parsed FIDO status. The UAF registration request
 * is the payload handed to the SDK on success.
 */
package com.ralritia.biometrics.core.business.model;

import com.ralritia.biometrics.utils.FPLog;

import java.io.Serializable;

/**
 * Reply to the registration request (12001): the challenge and the UAF registration request.
 */
public class FidoRegistrationModel implements Serializable {
    /**
     * Sent back as the challenge id of the enroll request.
     */
    private String challengeID;
    private String challenge;
    /**
     * Passed to the SDK only when both the error code and the FIDO status indicate success.
     */
    private String fidoRegistrationRequest;
    private String status;
    private String created;
    private String updated;
    /**
     * Kept as text, and parsed on each call to getFidoStatusCode.
     */
    private String fidoStatusCode;
    private String serverData;
    /**
     * Zero means success, and an unset value also reads as 0.
     */
    private int errorCode;
    /**
     * Placed between FP_REG_INFO_FAILED and the separator in the failure message.
     */
    private int errorSubCode;
    private String errorMsg;
    private String timestamp;
    /**
     * Copied into the enroll params, where registrationParams sends it only when it is non-empty.
     */
    private String sessionId;
    private String apiMSessionId;
    private String clientIP;
    private String version;
    private String id;
    /**
     * Forwarded to the sequence number handle before the outcome is checked.
     */
    private String sequenceNumber;

    public String getChallengeID() {
        return challengeID;
    }

    public String getFidoRegistrationRequest() {
        return fidoRegistrationRequest;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorSubCode() {
        return errorSubCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getApiMSessionId() {
        return apiMSessionId;
    }

    public String getClientIP() {
        return clientIP;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * FIDOStatusCode as a number; -1 when it is missing or not a number.
     */
    public int getFidoStatusCode() {
        int code;
        try {
            // Catching Exception covers both null and non-numeric text. Either case logs and
            // yields -1, which then becomes the SDK code of a FIDO failure.
            code = Integer.parseInt(fidoStatusCode);
        } catch (Exception e) {
            FPLog.e(e.getMessage());
            code = -1;
        }
        return code;
    }

    public boolean isFidoSuccessful() {
        // Only 200 and 201 count as success, so a reply with errorCode 0 and status "404" still
        // fails with FIDO_ERROR_9001.
        int code = getFidoStatusCode();
        return (200 == code) || (201 == code);
    }

    public boolean isSuccessful() {
        return 0 == errorCode;
    }

    public void setChallengeID(String challengeID) {
        this.challengeID = challengeID;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setFidoRegistrationRequest(String fidoRegistrationRequest) {
        this.fidoRegistrationRequest = fidoRegistrationRequest;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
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

    public void setErrorSubCode(int errorSubCode) {
        this.errorSubCode = errorSubCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setApiMSessionId(String apiMSessionId) {
        this.apiMSessionId = apiMSessionId;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
