/* Stand-in for the vendor FIDO UAF client SDK (no registry serves it): one registered key. */
package com.qualevik.fido.client.sdk.state;

public class Key {
    private final String aaid;
    private final String keyId;
    private final boolean valid;

    public Key(String aaid, String keyId, boolean valid) {
        this.aaid = aaid;
        this.keyId = keyId;
        this.valid = valid;
    }

    public String getAaid() {
        return aaid;
    }

    public String getKeyId() {
        return keyId;
    }

    /** False once the device's enrolled fingerprints have changed, as Android invalidates such keys for good. */
    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return "Key{" + aaid + ", " + keyId + ", valid=" + valid + "}";
    }
}
