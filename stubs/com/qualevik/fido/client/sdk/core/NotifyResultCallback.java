/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): INotifyUafResultCallback
 * with nothing to do by default.
 */
package com.qualevik.fido.client.sdk.core;

public class NotifyResultCallback implements INotifyUafResultCallback {
    @Override
    public void onExpiryWarning(ExpiryWarning[] warnings) {
    }
}
