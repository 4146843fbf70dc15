/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): told the outcome of a
 * capture.
 */
package com.qualevik.sdk.authenticator.controller;

public interface CaptureCompleteListener {
    void onCaptureComplete();

    /** code: the client's error code (ErrorFactory). */
    void onCaptureFailed(int code, String message);
}
