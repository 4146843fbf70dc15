// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The server asks this device to prove it holds the user's bound key: sign() signs
// the challenge (outputs userId, challenge) with the key that DeviceBindingCallback made for that user and puts the
// JWS into the inputs. With no key for the user it fails as ClientNotRegistered.
package org.forgerock.android.auth.callback;

import android.content.Context;

import org.forgerock.android.auth.FRListener;
import org.forgerock.android.auth.FRUserKeys;
import org.forgerock.android.auth.devicebind.DeviceBindingErrorStatus;
import org.forgerock.android.auth.devicebind.DeviceBindingException;
import org.forgerock.android.auth.devicebind.UserKey;
import org.json.JSONObject;

public class DeviceSigningVerifierCallback extends Callback {
    public DeviceSigningVerifierCallback(String content) {
        super(content);
    }

    public void sign(Context context, FRListener<Void> listener) {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (Exception e) {
            listener.onException(e);
            return;
        }
        try {
            String userId = output(json, "userId");
            UserKey key = null;
            for (UserKey k : new FRUserKeys(context).loadAll()) {
                if (k.getUserId().equals(userId)) key = k;
            }
            if (key == null) {
                DeviceBindingException e = new DeviceBindingException(new DeviceBindingErrorStatus.ClientNotRegistered());
                input(json, "clientError", e.getStatus().getClass().getSimpleName());
                content = json.toString();
                throw e;
            }
            input(json, "jws", key.sign(output(json, "challenge"), false));
            content = json.toString();
        } catch (Exception e) {
            listener.onException(e);
            return;
        }
        listener.onSuccess(null);
    }
}
