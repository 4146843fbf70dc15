// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. Why a device binding or signing failed.
package org.forgerock.android.auth.devicebind;

public abstract class DeviceBindingErrorStatus {
    private final String message;
    private final int errorCode;

    DeviceBindingErrorStatus(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static final class Timeout extends DeviceBindingErrorStatus {
        public Timeout() {
            super("The user did not answer in time", 1);
        }
    }

    public static final class Abort extends DeviceBindingErrorStatus {
        public Abort() {
            super("The user cancelled", 2);
        }
    }

    public static final class Unsupported extends DeviceBindingErrorStatus {
        public Unsupported() {
            super("This device cannot verify the user the way the server asks", 3);
        }
    }

    public static final class ClientNotRegistered extends DeviceBindingErrorStatus {
        public ClientNotRegistered() {
            super("No key is bound for this user on this device", 4);
        }
    }

    public static final class UnAuthorize extends DeviceBindingErrorStatus {
        public UnAuthorize() {
            super("The user could not be verified", 5);
        }
    }

    public static final class InvalidCustomClaims extends DeviceBindingErrorStatus {
        public InvalidCustomClaims() {
            super("The custom claims are not valid", 6);
        }
    }
}
