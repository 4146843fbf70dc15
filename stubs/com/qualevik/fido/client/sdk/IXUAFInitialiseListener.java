/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): result of
 * IXUAF.initWithService.
 */
package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.core.Error;

import java.util.List;

public interface IXUAFInitialiseListener {
    void onInitialiseComplete();

    void onInitialiseFailed(int code, String message);

    /** Initialised, with the health check's findings. */
    void onInitialiseWarnings(List<Error> warnings);
}
