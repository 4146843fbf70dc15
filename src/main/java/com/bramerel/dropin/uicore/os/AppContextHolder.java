/*
 * Holds one process-wide Android Context in a public mutable static field, which stays null until
 * some caller assigns it.
 */
package com.bramerel.dropin.uicore.os;

import android.content.Context;

public final class AppContextHolder {
    public static Context context;
}
