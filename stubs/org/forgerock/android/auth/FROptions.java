// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. All that FRAuth.start is configured with.
package org.forgerock.android.auth;

public final class FROptions {
    final Server server;
    final OAuth oauth;
    final Service service;
    final UrlPath urlPath;
    final SSLPinning sslPinning;
    final Log log;
    final Store store;

    public FROptions(Server server, OAuth oauth, Service service, UrlPath urlPath, SSLPinning sslPinning, Log log, Store store) {
        this.server = server;
        this.oauth = oauth;
        this.service = service;
        this.urlPath = urlPath;
        this.sslPinning = sslPinning;
        this.log = log;
        this.store = store;
    }
}
