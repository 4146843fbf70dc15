/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the device's fingerprint
 * hardware as Android reports it.
 */
package com.qualevik.sdk.device;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public final class IXABiometricFactor {
    private IXABiometricFactor() {
    }

    public static boolean isSupported(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean isEnrolled(Context context) {
        return isSupported(context) && context.getSystemService(FingerprintManager.class).hasEnrolledFingerprints();
    }
}
