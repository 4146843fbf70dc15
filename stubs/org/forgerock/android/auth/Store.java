// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. Where the session token, the cookies and the OAuth tokens are kept.
package org.forgerock.android.auth;

import java.util.Collection;

import org.forgerock.android.auth.storage.StorageDelegate;

public final class Store {
    StorageDelegate<SSOToken> ssoTokenStorage;
    StorageDelegate<Collection<String>> cookiesStorage;
    StorageDelegate<AccessToken> oidcStorage;

    public Store() {
    }

    public void setSsoTokenStorage(StorageDelegate<SSOToken> storage) {
        this.ssoTokenStorage = storage;
    }

    public void setCookiesStorage(StorageDelegate<Collection<String>> storage) {
        this.cookiesStorage = storage;
    }

    public void setOidcStorage(StorageDelegate<AccessToken> storage) {
        this.oidcStorage = storage;
    }
}
