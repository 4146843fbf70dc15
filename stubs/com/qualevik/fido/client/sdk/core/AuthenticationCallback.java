/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): callback of
 * IFidoSdk.authenticate.
 */
package com.qualevik.fido.client.sdk.core;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.Authenticator;

public abstract class AuthenticationCallback {
    public abstract void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback);

    public abstract void onUafAuthenticationComplete(String uafResponse);

    public abstract void onUafAuthenticationFailed(Error error);

    /** One verification attempt failed; the user may try again. */
    public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle info) {
    }
}
