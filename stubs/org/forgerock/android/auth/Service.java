// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The default login and registration journeys (the callers name their tree each time).
package org.forgerock.android.auth;

public final class Service {
    final String authServiceName;
    final String registrationServiceName;

    public Service(String authServiceName, String registrationServiceName) {
        this.authServiceName = authServiceName;
        this.registrationServiceName = registrationServiceName;
    }
}
