// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The steps applied to the SDK's HTTP client, and the server's certificate pins.
package org.forgerock.android.auth;

import java.util.List;

import okhttp3.OkHttpClient;

public final class SSLPinning {
    final List<BuildStep<OkHttpClient.Builder>> buildSteps;
    final List<String> pins;

    public SSLPinning(List<BuildStep<OkHttpClient.Builder>> buildSteps, List<String> pins) {
        this.buildSteps = buildSteps;
        this.pins = pins;
    }
}
