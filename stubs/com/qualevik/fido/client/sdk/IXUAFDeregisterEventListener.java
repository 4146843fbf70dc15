/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): result of IXUAF.deregister
 * and reset.
 */
package com.qualevik.fido.client.sdk;

public interface IXUAFDeregisterEventListener {
    void onDeregistrationComplete();

    void onDeregistrationFailed(int code, String message);
}
