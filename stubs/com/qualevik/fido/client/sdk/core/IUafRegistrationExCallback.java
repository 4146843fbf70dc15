/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): callback of
 * IFidoSdk.register.
 */
package com.qualevik.fido.client.sdk.core;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;

public interface IUafRegistrationExCallback {
    void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback);

    void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle info);

    void onPagedUIAuthenticatorsReady(PagedUIAuthenticators authenticators);

    void onServerData(String serverData, IServerDataAuthenticateCallback callback);

    void onUafRegistrationComplete(String uafResponse);

    void onUafRegistrationFailed(Error error);

    void onUserLockWarning();
}
