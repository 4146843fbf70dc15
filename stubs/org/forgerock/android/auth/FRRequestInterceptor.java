// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. Rewrites each request the SDK sends; the action tells what the request is for.
package org.forgerock.android.auth;

import androidx.annotation.NonNull;

public interface FRRequestInterceptor<T extends Action> {
    @NonNull
    Request intercept(@NonNull Request request, T action);
}
