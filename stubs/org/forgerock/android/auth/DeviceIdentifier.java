// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. This installation's device id: a random id made once and kept in private preferences.
package org.forgerock.android.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceIdentifier {
    private final Context context;

    private DeviceIdentifier(Context context) {
        this.context = context;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getIdentifier() {
        SharedPreferences preferences = context.getSharedPreferences("DeviceIdentifier", Context.MODE_PRIVATE);
        synchronized (DeviceIdentifier.class) {
            String id = preferences.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("id", id).commit();
            }
            return id;
        }
    }

    public static final class Builder {
        private Context context;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public DeviceIdentifier build() {
            return new DeviceIdentifier(context);
        }
    }
}
