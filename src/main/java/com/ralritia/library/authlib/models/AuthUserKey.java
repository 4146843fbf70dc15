/*
 * Converts an SDK UserKey into a plain object and exports it to the React Native bridge as a
 * WritableMap holding the user id, user name, kid, auth type and creation time.
 */
package com.ralritia.library.authlib.models;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.forgerock.android.auth.devicebind.UserKey;

public class AuthUserKey {
    private String userId = "";
    private String userName = "";
    private String kid = "";
    private String authType = "";
    private Double createdAt;

    private AuthUserKey(String userId, String userName, String kid, String authType, Double createdAt) {
        this.userId = userId;
        this.userName = userName;
        this.kid = kid;
        this.authType = authType;
        this.createdAt = createdAt;
    }

    public static AuthUserKey toAuthUserKey(UserKey userKey) {
        // The auth type is exported by its enum constant name, and the creation time is boxed as a
        // Double because the bridge map stores numbers as doubles.
        AuthUserKey myUserKey = new AuthUserKey(userKey.getUserId(),
                userKey.getUserName(),
                userKey.getKid(),
                userKey.getAuthType().name(),
                Double.valueOf(userKey.getCreatedAt()));
        return myUserKey;
    }

    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("userId", userId);
        map.putString("userName", userName);
        map.putString("kid", kid);
        map.putString("authType", authType);
        map.putDouble("createdAt", createdAt);
        return map;
    }
}
