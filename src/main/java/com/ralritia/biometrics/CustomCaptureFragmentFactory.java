/*
 * Makes the authenticator SDK use FingerprintFragment for both registration and authentication of
 * the fingerprint factor, deferring every other factor to the default factory.
 */
package com.ralritia.biometrics;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.DefaultCaptureFragmentFactory;

public class CustomCaptureFragmentFactory extends DefaultCaptureFragmentFactory {

    @Override
    public Class<?> getAuthenticationFragment(Authenticator.Factor factor,
                                              Authenticator.Type type) {
        // The type argument is ignored here, so all fingerprint types get the same fragment.
        if (factor == Authenticator.Factor.FINGERPRINT) {
            return FingerprintFragment.class;
        }
        return super.getAuthenticationFragment (factor, type);
    }

    @Override
    public Class<?> getRegistrationFragment(Authenticator.Factor factor,
                                            Authenticator.Type type) {
        if (factor == Authenticator.Factor.FINGERPRINT) {
            return FingerprintFragment.class;
        }
        return super.getRegistrationFragment (factor, type);
    }
}
