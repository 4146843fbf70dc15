/*
 * Returns the service as a plain Object, so callers must cast it. The result is null for a null
 * context or when any Throwable is thrown while getting the service.
 */
package com.bramerel.positioning;

import android.content.Context;

/**
 * Retrieves the wifi system service from an application context.
 */
public abstract class WifiServiceHelper {

    public static Object getWifiService(Context context) {
        if (context == null) {
            return null;
        }
        try {
            Context appContext = context.getApplicationContext();
            // The lookup goes through the application context, so the service is not obtained from
            // a shorter-lived context.
            return appContext.getSystemService("wifi");
        } catch (Throwable throwable) {
            return null;
        }
    }
}
