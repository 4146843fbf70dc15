/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): callback of
 * IFidoSdk.deregister and reset.
 */
package com.qualevik.fido.client.sdk.core;

public interface IUafDeregistrationCallback {
    void onUafDeregistrationComplete();

    void onUafDeregistrationFailed(int code, String message);
}
