/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): entry point of the UAF-
 * message-level client.
 */
package com.qualevik.fido.client.sdk.core;

import android.content.Context;

import com.qualevik.fido.client.sdk.core.impl.UafClient;

public final class FidoSdkFactory {
    private FidoSdkFactory() {
    }

    /** The one client core, the same that Fido.getInstance gives, so both meet one initialisation. */
    public static IFidoSdk getFidoSdk(Context context) {
        return UafClient.getInstance(context);
    }
}
