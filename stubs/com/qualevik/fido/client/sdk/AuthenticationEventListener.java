/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): result of
 * IXUAF.authenticate.
 */
package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.model.Authenticator;

public interface AuthenticationEventListener {
    void onAuthenticationComplete();

    void onAuthenticationFailed(Error error);

    void onAuthListAvailable(Authenticator[][] authenticators);
}
