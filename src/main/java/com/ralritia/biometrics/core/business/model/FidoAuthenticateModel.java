/*
 * Holds a parsed authentication reply with two separate outcome checks. isSuccessful looks at the
 * integer errorCode, while isFidoSuccessful parses the string fidoStatusCode through
 * getFidoStatusCode. The two checks are independent, so a caller that needs both must test both.
 * Every other member is a plain accessor, filled in through the no-argument constructor and
 * setters with no validation.
 */
package com.ralritia.biometrics.core.business.model;

import com.ralritia.biometrics.utils.FPLog;

import java.io.Serializable;

public class FidoAuthenticateModel implements Serializable {
    private static final long serialVersionUID = -9068670262387639375L;
    /**
     * Defaults to 0, which isSuccessful treats as success, so a model whose error code was never
     * set reports success.
     */
    private int errorCode;
    private String errorMsg;

    private String timestamp;
    private String sessionId;
    private String apiMSessionId;
    private String clientIP;
    private String id;
    private String name;
    private String version;
    private String authChallengeID;
    private String fidoAuthenticationRequest;
    private String serverData;
    /**
     * Kept as the raw string; only getFidoStatusCode turns it into a number.
     */
    private String fidoStatusCode;

    public FidoAuthenticateModel() {
    }

    public String getApiMSessionId() {
        return apiMSessionId;
    }

    public String getAuthChallengeID() {
        return authChallengeID;
    }

    public String getClientIP() {
        return clientIP;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFidoAuthenticationRequest() {
        return fidoAuthenticationRequest;
    }

    /**
     * Parses with Integer.parseInt and maps any failure to -1. For example, "201" gives 201, while
     * null, " 200" with a leading space, or "abc" throw NumberFormatException, which is logged
     * through FPLog.e and replaced with -1. A result of -1 can therefore mean either an unparsable
     * value or a literal "-1".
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

    public String getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Accepts only 200 and 201: "204" parses to 204 and fails, and an unparsable code becomes -1
     * and fails too.
     */
    public boolean isFidoSuccessful() {
        int code = getFidoStatusCode();
        return ((200 == code) || (201 == code));
    }

    /**
     * Compares errorCode with 0 only; any other value, negative or positive, counts as failure.
     */
    public boolean isSuccessful() {
        return (0 == errorCode);
    }

    public void setApiMSessionId(String apiMSessionId) {
        this.apiMSessionId = apiMSessionId;
    }

    public void setAuthChallengeID(String authChallengeID) {
        this.authChallengeID = authChallengeID;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFidoAuthenticationRequest(String fidoAuthenticationRequest) {
        this.fidoAuthenticationRequest = fidoAuthenticationRequest;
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

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Prints fidoStatusCode as the raw string, not the parsed number.
     */
    @Override
    public String toString() {
        return "FidoAuthenticateModel{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", apiMSessionId='" + apiMSessionId + '\'' +
                ", clientIP='" + clientIP + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", authChallengeID='" + authChallengeID + '\'' +
                ", fidoAuthenticationRequest='" + fidoAuthenticationRequest + '\'' +
                ", serverData='" + serverData + '\'' +
                ", fidoStatusCode='" + fidoStatusCode + '\'' +
                '}';
    }
}
