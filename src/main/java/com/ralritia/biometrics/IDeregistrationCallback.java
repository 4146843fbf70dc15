/*
 * One success and three failure callbacks. Unlike the others, the FIDO failure carries only a
 * code, with no message.
 */
package com.ralritia.biometrics;

/**
 * Result of deactivation and reset.
 */
public interface IDeregistrationCallback {
    void onDeregistrationSuccess();

    void onDeregistrationFailed(int code, String message);

    void onFidoDeregistrationFailed(int code);

    void onSDKDeregistrationFailed(int code, String message);
}
