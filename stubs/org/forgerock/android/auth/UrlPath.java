// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The server's endpoints, relative to the server URL; {realm} is the configured realm.
package org.forgerock.android.auth;

public final class UrlPath {
    final String authenticate = "json/realms/root/realms/{realm}/authenticate";
    final String sessions = "json/realms/root/realms/{realm}/sessions";
    final String bindingKey = "json/realms/root/realms/{realm}/users/{userId}/devices/2fa/binding/{kid}";
    final String authorize = "oauth2/realms/root/realms/{realm}/authorize";
    final String token = "oauth2/realms/root/realms/{realm}/access_token";
    final String revoke = "oauth2/realms/root/realms/{realm}/token/revoke";
    final String endSession = "oauth2/realms/root/realms/{realm}/connect/endSession";

    public UrlPath() {
    }
}
