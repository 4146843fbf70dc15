/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): a UAF operation whose
 * capture screen can be closed.
 */
package com.qualevik.fido.client.sdk.core;

public interface IUafCancellableClientOperation extends IUafClientOperation {
    /** Ends the capture; the operation fails with USER_CANCELLED_CODE. */
    void cancelAuthenticationUI();
}
