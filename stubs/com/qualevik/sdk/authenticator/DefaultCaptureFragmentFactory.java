/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the SDK's own capture
 * screens; the stand-in has none, so an app supplies its fragment.
 */
package com.qualevik.sdk.authenticator;

public class DefaultCaptureFragmentFactory implements CaptureFragmentFactory {
    @Override
    public Class<?> getAuthenticationFragment(Authenticator.Factor factor, Authenticator.Type type) {
        return null;
    }

    @Override
    public Class<?> getRegistrationFragment(Authenticator.Factor factor, Authenticator.Type type) {
        return null;
    }
}
