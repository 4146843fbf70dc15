// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. An account of the authenticator client (id "<issuer>-<account name>") and its
// mechanisms.
package org.forgerock.android.auth;

import java.util.ArrayList;
import java.util.List;

public final class Account {
    private final String id;
    private final List<Mechanism> mechanisms = new ArrayList<>();

    Account(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<Mechanism> getMechanisms() {
        return mechanisms;
    }
}
