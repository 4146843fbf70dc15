/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the client at the level of
 * UAF messages (JSON strings).
 */
package com.qualevik.fido.client.sdk.core;

import android.content.Context;

public interface IFidoSdk {
    enum AuthenticatorChoiceUI { Standard }

    enum AuthenticatorFilter { None }

    enum LockStatus { Unlocked, Locked }

    void setAuthenticatorChoiceUI(AuthenticatorChoiceUI choiceUI);

    IUafClientOperation register(Context context, String uafRequest, IUafRegistrationExCallback callback) throws Exception;

    IUafClientOperation authenticate(Context context, String uafRequest, AuthenticatorFilter filter,
                                     AuthenticationCallback callback) throws Exception;

    IUafClientOperation deregister(Context context, String uafRequest, IUafDeregistrationCallback callback);

    /** The server's UAF result for a response: 1200 keeps a key just registered, any other code drops it. */
    void notifyUafResult(Context context, String uafMessage, short resultCode);

    void notifyUafResult(Context context, String uafMessage, short resultCode, INotifyUafResultCallback callback);

    /** Deletes every key the client holds. */
    void reset(Context context, IUafDeregistrationCallback callback);
}
