/* Stand-in for the vendor FIDO UAF client SDK (no registry serves it): its IXUAF entry point. */
package com.qualevik.fido.client.sdk;

import android.content.Context;

import com.qualevik.fido.client.sdk.core.impl.UafClient;

public final class Fido {
    private Fido() {
    }

    /** The one client core, the same that FidoSdkFactory gives. */
    public static IXUAF getInstance(Context context) {
        return UafClient.getInstance(context);
    }
}
