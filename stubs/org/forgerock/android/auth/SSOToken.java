// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The session token the server hands out at the end of a journey.
package org.forgerock.android.auth;

public final class SSOToken {
    private final String value;

    public SSOToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
