// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. A failure of the push/OTP authenticator client.
package org.forgerock.android.auth.exception;

public class AuthenticatorException extends Exception {
    public AuthenticatorException(String message) {
        super(message);
    }
}
