// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The result of an asynchronous SDK call.
package org.forgerock.android.auth;

import androidx.annotation.NonNull;

public interface FRListener<T> {
    void onSuccess(T result);

    void onException(@NonNull Exception e);
}
