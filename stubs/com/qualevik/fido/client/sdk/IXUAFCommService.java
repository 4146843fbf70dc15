/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the transport that IXUAF
 * runs its server round trips over; the app implements it.
 */
package com.qualevik.fido.client.sdk;

public interface IXUAFCommService {
    /** Answer of one server step: a UAF message (or null), or a failure whose code and message the client reports. */
    interface ServiceCallback {
        void onServiceSuccess(String uafMessage);

        void onServiceFailure(int code, String message);
    }

    /** Gets a UAF registration request from the server. */
    void serviceRequestRegistration(String username, ServiceCallback callback);

    /** Posts the UAF registration response; success means the server accepted it (UAF result 1200). */
    void serviceRegister(String uafResponse, ServiceCallback callback);

    /** Gets a UAF authentication request from the server. */
    void serviceRequestAuthentication(String username, ServiceCallback callback);

    /** Posts the UAF authentication response for the server to verify. */
    void serviceAuthenticate(String uafResponse, ServiceCallback callback);

    /** Gets a UAF deregistration request from the server. */
    void serviceRequestDeregistration(String username, ServiceCallback callback);
}
