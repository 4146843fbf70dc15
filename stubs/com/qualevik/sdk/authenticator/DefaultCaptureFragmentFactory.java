/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the factory of the SDK's own
 * capture screens. Those (capture/v2) can't compile without many vendor classes, so it returns no
 * screen for any factor; an app supplies its fragment.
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
