// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The result of an asynchronous authenticator-client call.
package org.forgerock.android.auth;

public interface FRAListener<T> {
    void onSuccess(T result);

    void onException(Exception e);
}
