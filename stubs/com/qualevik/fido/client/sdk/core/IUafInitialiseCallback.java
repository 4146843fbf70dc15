/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): initialisation result as the
 * app hands it on.
 */
package com.qualevik.fido.client.sdk.core;

import java.util.List;

public interface IUafInitialiseCallback {
    void onUafInitialiseComplete();

    void onUafInitialiseFailed(int code, String message);

    void onUafInitializeWarnings(List<Error> warnings);
}
