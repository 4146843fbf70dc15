/*
 * Stores one deep-link URL string in a private shared-preferences file, with static methods to
 * read, save and remove it. All three methods share one SharedPreferences instance that is cached
 * on first use. A null context makes each method do nothing, and a read then returns an empty
 * string.
 */
package com.ralritia.library.maps.prefernces;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferencesManager {

    public static final String FILE_NAME = "JCMapsCache";
    public static final String KEY = "deplinkUrl";
    private static SharedPreferences mPreferences;

    public static String getDeplinkUrl(Context context) {
        if (context == null) return "";
        SharedPreferences sp = getPreference(context);
        return sp.getString(KEY, "");
    }

    private static SharedPreferences getPreference(Context context) {
        // The instance is taken from whichever context arrives first; contexts passed in later
        // calls are not used to reopen it.
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    public static void removeDeplinkUrl(Context context) {
        if (context == null) return;

        SharedPreferences sp = getPreference(context);
        sp.edit().remove(KEY).commit();
    }

    public static void saveDeplinkUrl(Context context, String url) {
        // Null or empty URLs are ignored, so saving cannot clear the value; only removeDeplinkUrl
        // does that.
        if (context == null || TextUtils.isEmpty(url)) return;

        SharedPreferences sp = getPreference(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY, url);
        editor.commit();
    }
}
