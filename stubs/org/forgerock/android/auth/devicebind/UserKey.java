// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. A key pair bound to a user on this device (EC P-256). There is no hardware key store
// here: the private key is kept, PKCS#8-encoded, with the rest of the record in FRUserKeys' private preferences.
package org.forgerock.android.auth.devicebind;

import android.util.Base64;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.UUID;

public final class UserKey {
    /** How the user is verified before the key signs; this stand-in device verifies no one. */
    public enum AuthType { NONE }

    private final String userId;
    private final String userName;
    private final String kid;
    private final AuthType authType;
    private final long createdAt;
    private final String publicKey;
    private final String privateKey;

    private UserKey(String userId, String userName, String kid, AuthType authType, long createdAt, KeyPair pair) {
        this.userId = userId;
        this.userName = userName;
        this.kid = kid;
        this.authType = authType;
        this.createdAt = createdAt;
        this.publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        this.privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
    }

    public static UserKey generate(String userId, String userName) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return new UserKey(userId, userName, UUID.randomUUID().toString(), AuthType.NONE,
                System.currentTimeMillis(), generator.generateKeyPair());
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getKid() {
        return kid;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /** A JWS (ES256, kid) of {sub: userId, challenge}, valid for a minute; withPublicKey puts the key's JWK in its header. */
    public String sign(String challenge, boolean withPublicKey) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("EC");
        ECPrivateKey key = (ECPrivateKey) factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
        JWSHeader.Builder header = new JWSHeader.Builder(JWSAlgorithm.ES256).keyID(kid);
        if (withPublicKey) {
            ECPublicKey pub = (ECPublicKey) factory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            header.jwk(new ECKey.Builder(Curve.P_256, pub).keyID(kid).build());
        }
        Date now = new Date();
        SignedJWT jwt = new SignedJWT(header.build(), new JWTClaimsSet.Builder().subject(userId).claim("challenge", challenge)
                .issueTime(now).expirationTime(new Date(now.getTime() + 60_000)).build());
        jwt.sign(new ECDSASigner(key));
        return jwt.serialize();
    }

    @Override
    public String toString() {
        return "UserKey{userId=" + userId + ", kid=" + kid + "}";
    }
}
