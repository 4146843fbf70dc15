// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The server asks to bind this device to a user: bind() makes a key pair for the user
// (outputs userId, username, challenge, authenticationType), keeps it in FRUserKeys, and puts a JWS of the challenge
// signed with it (public key in its header), the device name and the device id into the inputs. This stand-in device
// has no user verification (no biometric sensor): a binding that asks for any authenticationType but NONE fails as
// Unsupported.
package org.forgerock.android.auth.callback;

import android.content.Context;

import org.forgerock.android.auth.DeviceIdentifier;
import org.forgerock.android.auth.FRListener;
import org.forgerock.android.auth.FRUserKeys;
import org.forgerock.android.auth.devicebind.DeviceBindingErrorStatus;
import org.forgerock.android.auth.devicebind.DeviceBindingException;
import org.forgerock.android.auth.devicebind.UserKey;
import org.json.JSONObject;

public class DeviceBindingCallback extends Callback {
    private String deviceName = "";

    public DeviceBindingCallback(String content) {
        super(content);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void bind(Context context, FRListener<Void> listener) {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (Exception e) {
            listener.onException(e);
            return;
        }
        try {
            if (!UserKey.AuthType.NONE.name().equals(output(json, "authenticationType"))) {
                throw new DeviceBindingException(new DeviceBindingErrorStatus.Unsupported());
            }
            UserKey key = UserKey.generate(output(json, "userId"), output(json, "username"));
            String jws = key.sign(output(json, "challenge"), true);
            new FRUserKeys(context).save(key);
            input(json, "jws", jws);
            input(json, "deviceName", deviceName);
            input(json, "deviceId", DeviceIdentifier.builder().context(context).build().getIdentifier());
            content = json.toString();
        } catch (Exception e) {
            if (e instanceof DeviceBindingException) {
                try {
                    input(json, "clientError", ((DeviceBindingException) e).getStatus().getClass().getSimpleName());
                    content = json.toString();
                } catch (Exception ignored) {
                }
            }
            listener.onException(e);
            return;
        }
        listener.onSuccess(null);
    }
}
