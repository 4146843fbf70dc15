/*
 * Holds a parsed authenticator-status reply: authenticator id, status, web account, block reason
 * and server data, alongside two outcome signals. isSuccessful tests the integer errorCode against
 * 0. isFidoSuccessful parses the string fidoStatusCode via getFidoStatusCode and accepts 200 or
 * 201. Neither check looks at the other or at status. The object is filled through the no-argument
 * constructor and setters and does no validation.
 */
package com.ralritia.biometrics.core.business.model;

import com.ralritia.biometrics.utils.FPLog;

import java.io.Serializable;

public class FidoAuthenticatorStatusModel implements Serializable {
    private static final long serialVersionUID = -6175611564156410215L;
    /**
     * Starts at 0, so isSuccessful reports success until setErrorCode stores another value.
     */
    private int errorCode;
    private String errorMsg;

    private String timestamp;
    private String version;
    private String name;
    private String id;
    private String authenticatorID;
    /**
     * Status and blockReason are stored as free text; nothing here interprets them.
     */
    private String status;
    private String webAccount;
    private String blockReason;
    private String serverData;
    /**
     * Raw string from the reply; getFidoStatusCode converts it on every call rather than caching
     * the number.
     */
    private String fidoStatusCode;
    private String sessionId;
    private String apiMSessionId;

    public FidoAuthenticatorStatusModel() {
    }

    public String getApiMSessionId() {
        return apiMSessionId;
    }

    public String getAuthenticatorID() {
        return authenticatorID;
    }

    public String getBlockReason() {
        return blockReason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Integer.parseInt turns "200" into 200. Null, or any text it cannot parse such as "OK" or
     * "200.0", throws NumberFormatException, which is logged through FPLog.e and replaced by -1,
     * so callers cannot tell a bad value from a literal "-1".
     */
    public int getFidoStatusCode() {
        int code;
        try {
            code = Integer.parseInt(fidoStatusCode);
        } catch (Exception e) {
            FPLog.e(e.getMessage());
            code = -1;
        }

        return code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getServerData() {
        return serverData;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public String getWebAccount() {
        return webAccount;
    }

    /**
     * True only for 200 or 201; a code of 202, or a failed parse that gives -1, returns false.
     */
    public boolean isFidoSuccessful() {
        int code = getFidoStatusCode();
        return ((200 == code) || (201 == code));
    }

    /**
     * Independent of isFidoSuccessful: a reply with errorCode 0 and a FIDO status of 400 still
     * returns true here.
     */
    public boolean isSuccessful() {
        return (0 == errorCode);
    }


    public void setApiMSessionId(String apiMSessionId) {
        this.apiMSessionId = apiMSessionId;
    }

    public void setAuthenticatorID(String authenticatorID) {
        this.authenticatorID = authenticatorID;
    }

    public void setBlockReason(String blockReason) {
        this.blockReason = blockReason;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFidoStatusCode(String fidoStatusCode) {
        this.fidoStatusCode = fidoStatusCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerData(String serverData) {
        this.serverData = serverData;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWebAccount(String webAccount) {
        this.webAccount = webAccount;
    }

    /**
     * Prints every field, with fidoStatusCode in its unparsed form.
     */
    @Override
    public String toString() {
        return "FidoAuthenticatorStatusModel{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", version='" + version + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", authenticatorID='" + authenticatorID + '\'' +
                ", status='" + status + '\'' +
                ", webAccount='" + webAccount + '\'' +
                ", blockReason='" + blockReason + '\'' +
                ", serverData='" + serverData + '\'' +
                ", fidoStatusCode='" + fidoStatusCode + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", apiMSessionId='" + apiMSessionId + '\'' +
                '}';
    }
}
