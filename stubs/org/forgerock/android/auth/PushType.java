// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. What a push notification asks of the user: approve or deny (DEFAULT), or answer a
// challenge shown with it (CHALLENGE, which the callers don't accept).
package org.forgerock.android.auth;

public enum PushType {
    DEFAULT,
    CHALLENGE
}
