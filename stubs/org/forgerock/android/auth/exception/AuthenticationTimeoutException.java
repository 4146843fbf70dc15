// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. Thrown when the server says the journey has timed out.
package org.forgerock.android.auth.exception;

public class AuthenticationTimeoutException extends Exception {
    public AuthenticationTimeoutException(String message) {
        super(message);
    }
}
