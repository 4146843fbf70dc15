// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. Rewrites the cookies sent with each request, after the request interceptors ran.
package org.forgerock.android.auth;

import androidx.annotation.NonNull;

import java.util.List;

import okhttp3.Cookie;

public interface CookieInterceptor {
    @NonNull
    List<Cookie> intercept(@NonNull List<Cookie> cookies);
}
