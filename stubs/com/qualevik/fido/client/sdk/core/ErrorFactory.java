/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the client's error codes
 * (UAF client error codes, and the SDK's own from 160).
 */
package com.qualevik.fido.client.sdk.core;

public final class ErrorFactory {
    public static final int USER_CANCELLED_CODE = 3;
    public static final int NO_SUITABLE_AUTHENTICATOR_CODE = 5;
    public static final int PROTOCOL_ERROR_CODE = 6;
    public static final int KEY_DISAPPEARED_PERMANENTLY_CODE = 9;
    public static final int USER_NOT_RESPONSIVE_CODE = 14;
    public static final int USER_LOCKOUT_CODE = 16;
    public static final int USER_NOT_ENROLLED_CODE = 17;
    public static final int UNEXPECTED_ERROR_CODE = 255;
    public static final int SDK_NOT_INITIALISED_CODE = 160;
    public static final int SDK_INITIALISING_CODE = 167;
    public static final int DEVICE_ROOTED_CODE = 181;

    private ErrorFactory() {
    }
}
