/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): callback of
 * IFidoSdk.notifyUafResult.
 */
package com.qualevik.fido.client.sdk.core;

public interface INotifyUafResultCallback {
    /** A key or certificate that expires soon. */
    class ExpiryWarning {
    }

    void onExpiryWarning(ExpiryWarning[] warnings);
}
