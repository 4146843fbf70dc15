package com.ralritia.biometrics;

/**
 * Result of the server-driven authentication.
 */
public interface IAuthenticationCallback {
    void onAuthenticationSuccess();

    void onAuthenticationFailed(int code, String message);

    void onFidoAuthenticationFailed(int code, int fidoCode, String message);

    void onSDKAuthenticationFailed(int code, String message);

    /**
     * Asked once the SDK has produced its response, before it is sent to the server.
     */
    boolean canGoNextStep();
}
