/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the SDK's table of device
 * models it treats specially. The stand-in treats none specially, so there is nothing to remove.
 */
package com.qualevik.sdk.device.util;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static void remove(String modelPrefix) {
    }
}
