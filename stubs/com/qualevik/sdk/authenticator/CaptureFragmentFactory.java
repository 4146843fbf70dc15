/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): which Fragment class the
 * capture screen shows for a factor.
 */
package com.qualevik.sdk.authenticator;

public interface CaptureFragmentFactory {
    Class<?> getAuthenticationFragment(Authenticator.Factor factor, Authenticator.Type type);

    Class<?> getRegistrationFragment(Authenticator.Factor factor, Authenticator.Type type);
}
