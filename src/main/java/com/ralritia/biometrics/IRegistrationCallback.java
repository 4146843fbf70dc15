package com.ralritia.biometrics;

/**
 * Result of the server-driven registration.
 */
public interface IRegistrationCallback {
    void onSDKRegistrationFailed(int code, String message);

    void onFidoRegistrationFailed(int code, String message);

    void onRegistrationSuccess();

    void onRegistrationFailed(int code, int subCode, String message);

    /**
     * Asked once the SDK has produced its response, before it is sent to the server.
     */
    boolean canGoNextStep();
}
