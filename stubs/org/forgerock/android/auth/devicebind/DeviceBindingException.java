// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. A device binding or signing that failed, with its status.
package org.forgerock.android.auth.devicebind;

public class DeviceBindingException extends Exception {
    private final DeviceBindingErrorStatus status;

    public DeviceBindingException(DeviceBindingErrorStatus status) {
        super(status.getMessage());
        this.status = status;
    }

    public DeviceBindingErrorStatus getStatus() {
        return status;
    }
}
