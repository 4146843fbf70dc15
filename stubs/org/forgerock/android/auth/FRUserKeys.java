// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The keys bound on this device (kept in private preferences, one record a key).
// delete() asks the server to forget the key (the user's session goes along as its cookie) and removes the local
// key once the server agreed, or at once when forced.
package org.forgerock.android.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.forgerock.android.auth.devicebind.UserKey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

public final class FRUserKeys {
    private static final String TAG = "FRUserKeys";
    private final SharedPreferences preferences;

    public FRUserKeys(Context context) {
        preferences = context.getSharedPreferences("FRUserKeys", Context.MODE_PRIVATE);
    }

    public List<UserKey> loadAll() {
        List<UserKey> keys = new ArrayList<>();
        for (Object record : preferences.getAll().values()) keys.add(new Gson().fromJson((String) record, UserKey.class));
        keys.sort(Comparator.comparingLong(UserKey::getCreatedAt));
        return keys;
    }

    /** Keeps a key that DeviceBindingCallback made. */
    public void save(UserKey key) {
        preferences.edit().putString(key.getKid(), new Gson().toJson(key)).commit();
    }

    public void delete(UserKey key, boolean forceDelete, FRListener<Void> listener) {
        FRAuth.worker.execute(() -> {
            Exception failure = null;
            try {
                String url = FRAuth.url(FRAuth.options().urlPath.bindingKey
                        .replace("{userId}", key.getUserId()).replace("{kid}", key.getKid()));
                try (Response response = FRAuth.send(new okhttp3.Request.Builder().url(url).delete().build(), null)) {
                    if (!response.isSuccessful()) failure = FRAuth.error(response, response.body().string());
                }
            } catch (Exception e) {
                failure = e;
            }
            if (failure == null || forceDelete) preferences.edit().remove(key.getKid()).commit();
            if (failure == null) {
                listener.onSuccess(null);
            } else {
                Logger.error(TAG, failure, "the server did not delete key " + key.getKid());
                listener.onException(failure);
            }
        });
    }
}
