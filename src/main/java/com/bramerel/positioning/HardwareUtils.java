/*
 * Static checks of device capability. GNSS support is inferred from the reported hardware year.
 * Wi-Fi scan throttling comes from WifiManager on API 30 and later, and from a global setting on
 * older versions.
 */
package com.bramerel.positioning;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

public abstract class HardwareUtils {
    public static final boolean isGnssSupported(Context context) {
        // getGnssYearOfHardware reports 0 when no hardware year is known, which is treated here as
        // no GNSS support.
        LocationManager service = (LocationManager) context.getSystemService("location");
        if (service.getGnssYearOfHardware() == 0) {
            return false;
        }
        return true;
    }

    public static final boolean isWifiScanThrottled(Context context) {
        int throttleSetting;
        // On API 30 and later a missing WifiManager counts as not throttled.
        if (Build.VERSION.SDK_INT >= 30) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            return wifiManager == null ? false : wifiManager.isScanThrottleEnabled();
        } else {
            try {
                // Before API 30 the global setting is read directly; only the value 1 counts as
                // throttled.
                throttleSetting = Settings.Global.getInt(context.getContentResolver(), "wifi_scan_throttle_enabled");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // If the setting is absent the device is assumed to throttle scans.
                return true;
            }

            return throttleSetting == 1;
        }
    }
}
