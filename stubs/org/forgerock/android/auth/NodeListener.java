// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. One step of a journey: the server asks again (a node), ends it, or fails.
package org.forgerock.android.auth;

import androidx.annotation.NonNull;

public interface NodeListener<T> extends FRListener<T> {
    void onCallbackReceived(@NonNull Node node);
}
