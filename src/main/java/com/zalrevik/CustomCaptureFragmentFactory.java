/*
 * Chooses capture screens for authenticator factors. It returns the IXA fingerprint fragment for
 * standard fingerprint authentication and defers every other registration or authentication case
 * to the default factory.
 */
package com.zalrevik;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.DefaultCaptureFragmentFactory;
import com.qualevik.sdk.device.IXAFingerprintCaptureFragment;

public class CustomCaptureFragmentFactory extends DefaultCaptureFragmentFactory {

    @Override
    public Class<?> getRegistrationFragment(Authenticator.Factor factor, Authenticator.Type type) {

        // Registration adds no cases of its own.
        return super.getRegistrationFragment(factor, type);

    }

    @Override
    public Class<?> getAuthenticationFragment(Authenticator.Factor factor, Authenticator.Type type) {

        // Standard fingerprint authentication uses the IXA fingerprint capture fragment
        if (factor == Authenticator.Factor.FINGERPRINT && type == Authenticator.Type.STANDARD) {
            return IXAFingerprintCaptureFragment.class;
        }

        return super.getAuthenticationFragment(factor, type);

    }

}
