// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. Where the sign-in server is: base URL, realm, timeout (seconds), session cookie name.
package org.forgerock.android.auth;

public final class Server {
    final String url;
    final String realm;
    final int timeout;
    final String cookieName;

    /** The callers pass 0 as the last value; the stand-in has no use for it. */
    public Server(String url, String realm, int timeout, String cookieName, long unused) {
        this.url = url;
        this.realm = realm;
        this.timeout = timeout;
        this.cookieName = cookieName;
    }
}
