/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the high-level client, which
 * runs whole server round trips through the app's comm service.
 */
package com.qualevik.fido.client.sdk;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.state.Keys;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;

public interface IXUAF {
    boolean isInitialised();

    void initWithService(Bundle params, CaptureFragmentFactory captureFragmentFactory, IXUAFCommService commService,
                         IXUAFInitialiseListener listener);

    Keys getKeys(String appId) throws Exception;

    /** Health check results: "device" is "NotPassed" on a rooted device, else "Passed". */
    Bundle getStatus();

    IFidoSdk.LockStatus getLockStatus(String aaid);

    void registerWithUsername(String username, IXUAFRegisterEventListener listener);

    void authenticate(String username, AuthenticationEventListener listener);

    void deregister(String username, IXUAFDeregisterEventListener listener);

    /** Deletes the keys registered for appId. */
    void reset(String appId, IXUAFDeregisterEventListener listener);
}
