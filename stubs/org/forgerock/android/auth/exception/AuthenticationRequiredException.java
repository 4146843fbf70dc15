// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. Thrown when no session or token can be had without signing in again.
package org.forgerock.android.auth.exception;

public class AuthenticationRequiredException extends Exception {
    public AuthenticationRequiredException(String message) {
        super(message);
    }

    public AuthenticationRequiredException(Throwable cause) {
        super(cause);
    }
}
