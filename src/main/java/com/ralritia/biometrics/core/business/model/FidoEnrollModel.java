/*
 * Holds the parsed fields of the enroll reply, of which onEnroll reads the error code, subcode and
 * message, the sequence number, and two numeric codes. Both codes are parsed from text on demand,
 * each with its own fallback: a bad status code becomes -1, and a missing or bad response code
 * becomes OPERATION_COMPLETED.
 */
package com.ralritia.biometrics.core.business.model;

import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.io.Serializable;

/**
 * Reply to the enroll request (12002), which carries the UAF registration response to the server.
 */
public class FidoEnrollModel implements Serializable {
    private String authenticatorID;
    private String challengeID;
    private String challenge;
    private String status;
    private String fidoRegistrationResponse;
    /**
     * Kept as text, and turned into a short by getFidoResponseCode on each call.
     */
    private String fidoResponseCode;
    private String fidoResponseMsg;
    private String created;
    private String updated;
    private String fidoStatusCode;
    private String serverData;
    private int errorCode;
    /**
     * Only the subcode, not the error code, is written into the failure message that onEnroll
     * builds. It starts at 0 until set.
     */
    private int errorSubCode;
    private String errorMsg;
    private String timestamp;
    private String sessionId;
    private String apiMSessionId;
    private String clientIP;
    private String version;
    private String id;
    /**
     * Forwarded by onEnroll to the sequence number handle whatever the reply's outcome.
     */
    private String sequenceNumber;

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorSubCode() {
        return errorSubCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * The UAF result code the server gives the registration response; 1200 (accepted) when it is
     * missing, as in FidoValidateAuthModel.
     */
    public short getFidoResponseCode() {
        // Null or empty text skips parsing. A present but unparsable value, or one outside the
        // short range such as "40000", is logged and also falls back to OPERATION_COMPLETED.
        if (fidoResponseCode != null && !fidoResponseCode.isEmpty()) {
            try {
                return Short.parseShort(fidoResponseCode);
            } catch (Exception e) {
                FPLog.e(e.getMessage());
            }
        }
        return FPConstant.OPERATION_COMPLETED;
    }

    /**
     * FIDOStatusCode as a number; -1 when it is missing or not a number.
     */
    public int getFidoStatusCode() {
        int code;
        try {
            // Catching Exception covers both null and non-numeric text. Either case logs and
            // yields -1, which isFidoSuccessful treats as failure.
            code = Integer.parseInt(fidoStatusCode);
        } catch (Exception e) {
            FPLog.e(e.getMessage());
            code = -1;
        }
        return code;
    }

    public boolean isFidoSuccessful() {
        // Only 200 and 201 count as success. Any other parsed value, or -1, sends onEnroll to its
        // FIDO failure branch.
        int code = getFidoStatusCode();
        return (200 == code) || (201 == code);
    }

    public boolean isSuccessful() {
        return 0 == errorCode;
    }

    public void setAuthenticatorID(String authenticatorID) {
        this.authenticatorID = authenticatorID;
    }

    public void setChallengeID(String challengeID) {
        this.challengeID = challengeID;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFidoRegistrationResponse(String fidoRegistrationResponse) {
        this.fidoRegistrationResponse = fidoRegistrationResponse;
    }

    public void setFidoResponseCode(String fidoResponseCode) {
        this.fidoResponseCode = fidoResponseCode;
    }

    public void setFidoResponseMsg(String fidoResponseMsg) {
        this.fidoResponseMsg = fidoResponseMsg;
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
