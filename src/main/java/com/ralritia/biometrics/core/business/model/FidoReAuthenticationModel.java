/*
 * Holds the parsed fields of the re-authentication reply, of which onReAuthentication reads only
 * the error code and message, the FIDO status string and the parsed FIDO status. blockReason and
 * the EFT fields can be set but have no getters here, so the block-reason message that
 * onValidateAuth builds has no counterpart for this reply.
 */
package com.ralritia.biometrics.core.business.model;

import com.ralritia.biometrics.utils.FPLog;

import java.io.Serializable;

/**
 * Reply to the re-authentication request (12005); the part of FidoValidateAuthModel that this reply carries.
 */
public class FidoReAuthenticationModel implements Serializable {
    /**
     * Returned unparsed as the success payload that onReAuthentication hands to the SDK.
     */
    private String fidoStatus;
    /**
     * Kept as text, and parsed on each call to getFidoStatusCode.
     */
    private String fidoStatusCode;
    private String fidoAuthenticationResponse;
    private String fidoResponseCode;
    private String status;
    private String blockReason;
    /**
     * Zero means the server accepted the request. An unset value also reads as 0, and therefore as
     * success.
     */
    private int errorCode;
    /**
     * Read by onReAuthentication, which replaces null with empty text before building the failure
     * message.
     */
    private String errorMessage;
    private String timestamp;
    private String guid;
    private String sessionID;
    private String apiMSessionId;
    private String serverId;
    private String id;
    private String autoAccept;
    private String EFTWhiteListed;
    private String EFTWithdrawalFeeEnable;
    private String EFTDepositFeeEnable;
    private String EFTServiceFee;

    public String getFidoStatus() {
        return fidoStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * FIDOStatusCode as a number; -1 when it is missing or not a number.
     */
    public int getFidoStatusCode() {
        int code;
        try {
            // Catching Exception covers both null and non-numeric text. Either case logs and
            // yields -1, which appears as "(-1)" in the failure message.
            code = Integer.parseInt(fidoStatusCode);
        } catch (Exception e) {
            FPLog.e(e.getMessage());
            code = -1;
        }
        return code;
    }

    public boolean isFidoSuccessful() {
        // Only 200 and 201 count as success. For example, "500" here gets no special message,
        // unlike in onValidateAuth.
        int code = getFidoStatusCode();
        return (200 == code) || (201 == code);
    }

    public boolean isSuccessful() {
        return 0 == errorCode;
    }

    public void setFidoStatus(String fidoStatus) {
        this.fidoStatus = fidoStatus;
    }

    public void setFidoStatusCode(String fidoStatusCode) {
        this.fidoStatusCode = fidoStatusCode;
    }

    public void setFidoAuthenticationResponse(String fidoAuthenticationResponse) {
        this.fidoAuthenticationResponse = fidoAuthenticationResponse;
    }

    public void setFidoResponseCode(String fidoResponseCode) {
        this.fidoResponseCode = fidoResponseCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBlockReason(String blockReason) {
        this.blockReason = blockReason;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setApiMSessionId(String apiMSessionId) {
        this.apiMSessionId = apiMSessionId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAutoAccept(String autoAccept) {
        this.autoAccept = autoAccept;
    }

    public void setEFTWhiteListed(String EFTWhiteListed) {
        this.EFTWhiteListed = EFTWhiteListed;
    }

    public void setEFTWithdrawalFeeEnable(String EFTWithdrawalFeeEnable) {
        this.EFTWithdrawalFeeEnable = EFTWithdrawalFeeEnable;
    }

    public void setEFTDepositFeeEnable(String EFTDepositFeeEnable) {
        this.EFTDepositFeeEnable = EFTDepositFeeEnable;
    }

    public void setEFTServiceFee(String EFTServiceFee) {
        this.EFTServiceFee = EFTServiceFee;
    }
}
