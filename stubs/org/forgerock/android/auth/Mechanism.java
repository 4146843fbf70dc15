// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. One way an account authenticates (push, totp or hotp), as its QR code gave it. Its
// account id is "<issuer>-<account name>-<type>".
package org.forgerock.android.auth;

public final class Mechanism {
    final String uid;
    final String issuer;
    final String accountName;
    final String type;
    final String secret;
    final String authenticationEndpoint;

    Mechanism(String uid, String issuer, String accountName, String type, String secret, String authenticationEndpoint) {
        this.uid = uid;
        this.issuer = issuer;
        this.accountName = accountName;
        this.type = type;
        this.secret = secret;
        this.authenticationEndpoint = authenticationEndpoint;
    }

    public String getAccountId() {
        return issuer + "-" + accountName + "-" + type;
    }
}
