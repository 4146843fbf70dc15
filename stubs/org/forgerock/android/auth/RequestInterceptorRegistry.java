// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The interceptors every request of the SDK goes through, in the order registered.
package org.forgerock.android.auth;

public final class RequestInterceptorRegistry {
    private static final RequestInterceptorRegistry INSTANCE = new RequestInterceptorRegistry();

    private volatile FRRequestInterceptor<?>[] interceptors = new FRRequestInterceptor<?>[0];

    private RequestInterceptorRegistry() {
    }

    public static RequestInterceptorRegistry getInstance() {
        return INSTANCE;
    }

    /** Replaces the registered set: each journey registers the set it needs. */
    public void register(FRRequestInterceptor<?>... interceptors) {
        this.interceptors = interceptors.clone();
    }

    FRRequestInterceptor<?>[] getInterceptors() {
        return interceptors;
    }
}
