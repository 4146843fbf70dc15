// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The OAuth client: id, redirect URI, scope, and how many seconds before its expiry a
// token is refreshed.
package org.forgerock.android.auth;

public final class OAuth {
    final String clientId;
    final String redirectUri;
    final String scope;
    final long threshold;

    /** The callers pass "" as the third value and 0 as the last; the stand-in has no use for them. */
    public OAuth(String clientId, String redirectUri, String unusedUri, String scope, long threshold, long unused) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.threshold = threshold;
    }
}
