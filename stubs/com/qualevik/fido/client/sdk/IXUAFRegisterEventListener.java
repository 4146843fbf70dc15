/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): result of
 * IXUAF.registerWithUsername.
 */
package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;

public interface IXUAFRegisterEventListener {
    void onRegistrationComplete();

    void onRegistrationFailed(Error error);

    void onAuthListAvailable(Authenticator[][] authenticators);

    void onUserLockWarning();

    void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] warnings);
}
