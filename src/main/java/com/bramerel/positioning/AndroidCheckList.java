/*
 * Runs device checks and turns each failure into an ERROR_LEVEL3 FeedbackEvent with a localized
 * message from the held context. collectIssues checks in a fixed order: network, location
 * permission, then Wi-Fi scanning. The Wi-Fi check first reduces the WifiManager state to a
 * WifiScanMode, logging any failure, and then maps that mode to an event. getMissingProviders
 * works on its own, comparing the requested sensor types with the sensors the device lists and
 * with Google Play services availability.
 */
package com.bramerel.positioning;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * Collects environment issues (network, location permission, Wi-Fi scanning) and missing sensor providers.
 */
public final class AndroidCheckList {

    /**
     * Returns an empty list when every check passes. A failed check does not stop later ones, so
     * several events can come back together.
     */
    public final ArrayList collectIssues(CheckState state) {
        CheckState ctx = state;
        List issues = new ArrayList();

        // Network
        if (!((NetworkRequestManager) ctx).isNetworkAvailable()) {
            issues.add(new FeedbackEvent(FeedbackLevel.ERROR_LEVEL3, FeedbackCode.NETWORK_UNAVAILABLE, context.getString(R.string.network_unavailable)));
        }

        // Permission
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
            issues.add(new FeedbackEvent(FeedbackLevel.ERROR_LEVEL3, FeedbackCode.FINE_LOCATION_PERMISSION_NOT_PROVIDED, context.getString(R.string.fine_location_permission_not_provided)));
        }

        // WiFi scan mode — diagnose the specific failure reason
        Context ctx2 = context;
        WifiManager wifiManager = (WifiManager) WifiServiceHelper.getWifiService(ctx2);
        WifiScanMode mode;
        // With no Wi-Fi service at all the mode is NO_PROVIDER, and it is logged right here.
        if (wifiManager == null) {
            mode = WifiScanMode.WIFI_SCAN_NO_PROVIDER;
            AppLogger.logError(describeWifiIssue(mode, ctx2), "CheckListAndroidImpl");
        } else {
            boolean isWifiEnabled = wifiManager.isWifiEnabled();
            // Scanning counts as enabled when Wi-Fi is on, or when Wi-Fi is off but
            // scan-always-available is set. For example, Wi-Fi off with scan-always on gives
            // ENABLE.
            if (!isWifiEnabled ? wifiManager.isScanAlwaysAvailable() : isWifiEnabled) {
                mode = WifiScanMode.WIFI_SCAN_ENABLE;
            } else {
                mode = WifiScanMode.WIFI_SCAN_DISABLE;
                AppLogger.logError(describeWifiIssue(mode, ctx2), "CheckListAndroidImpl");
            }
        }
        if (mode != WifiScanMode.WIFI_SCAN_ENABLE) {
            // Maps by ordinal. Ordinal 1 adds a no-Wi-Fi-service event, and ordinal 3 adds a
            // scan-disabled event whose text comes from describeWifiIssue. Any other ordinal adds
            // nothing.
            int i = mode.ordinal();
            if (i == 1) {
                issues.add(new FeedbackEvent(FeedbackLevel.ERROR_LEVEL3, FeedbackCode.NO_WIFI_SERVICE, context.getString(R.string.no_wifi_service)));
            } else if (i == 3) {
                String format = describeWifiIssue(mode, context);
                issues.add(new FeedbackEvent(FeedbackLevel.ERROR_LEVEL3, FeedbackCode.WIFI_SCAN_DISABLED, format));
                return (ArrayList)issues;
            }
        }
        return (ArrayList)issues;

    }

    /**
     * Used for string resources, permission checks, the Wi-Fi service lookup and the sensor list.
     * It is set once in the constructor.
     */
    public final Context context;

    public AndroidCheckList(Context context) {
        this.context = context;
    }



    /**
     * NO_SERVICE and NO_PERMISSION get their own messages. Every other mode, including NO_PROVIDER
     * and DISABLE, falls through to the Wi-Fi-disabled text.
     */
    public static String describeWifiIssue(WifiScanMode mode, Context context) {
        switch (mode) {
            case WIFI_SCAN_NO_SERVICE:
                return context.getString(R.string.wifi_scan_no_service);
            case WIFI_SCAN_NO_PERMISSION:
                return context.getString(R.string.wifi_scan_no_permission);
            default:
                return context.getString(R.string.wifi_disabled);
        }
    }

    /**
     * Returns names of requested providers that are not available.
     */
    public final List getMissingProviders(Set requestedProviders) {
        Set requested = requestedProviders;
        Objects.toString(requested);
        // The sensor names the device reports, fetched once per call.
        List available = SensorUtils.listSensorNames(context);
        // The LinkedHashSet drops names shared by several requested types and keeps first-seen
        // order.
        Set missing = (Set)(new LinkedHashSet());
        for (Object t : requested) {
            SensorType p = (SensorType)t;
            if (p == SensorType.GPS) {
                // GPS is judged only by Google Play services: any result other than SUCCESS (0)
                // marks it missing, and the device sensor list is not consulted.
                int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if (availability != 0) {
                    missing.add("GPS");
                }
            } else if (p != SensorType.Wifi) {
                // Each sensor name the type needs that the device lacks is added one by one, so a
                // type can be partly missing.
                for (Object s : SensorUtils.sensorTypesFor(p)) {
                    String name = (String)s;
                    if (!available.contains(name)) {
                        missing.add(name);
                    }
                }
            }
        }
        return CollectionsKt.toList((Iterable)missing);
    }




}
