/*
 * Typed DataStore preference keys shared across the package, kept as static constants on an
 * abstract holder. Each key is identified only by its short name string. Changing a name string
 * loses access to any value already stored under the old name, and two keys given the same name
 * would refer to the same entry.
 */
package com.bramerel.positioning;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

/* ================================================= */
public abstract class PreferenceKeys {
    /**
     * Boolean flags that are read and written as Boolean values.
     */
    public static final Preferences.Key<Boolean> devDebugFlag = PreferencesKeys.booleanKey("dd");
    public static final Preferences.Key<Boolean> nonPositioningSensorFlag = PreferencesKeys.booleanKey("nps");
    public static final Preferences.Key<Boolean> noSensorDataFlag = PreferencesKeys.booleanKey("nsd");
    /**
     * String-valued entries. Their content format is set by the code that reads and writes them.
     */
    public static final Preferences.Key<String> cnKey = PreferencesKeys.stringKey("cn");
    public static final Preferences.Key<String> chKey = PreferencesKeys.stringKey("ch");
    public static final Preferences.Key<String> slKey = PreferencesKeys.stringKey("sl");
    public static final Preferences.Key<String> slsKey = PreferencesKeys.stringKey("sls");
    public static final Preferences.Key<String> elKey = PreferencesKeys.stringKey("el");
    public static final Preferences.Key<String> albKey = PreferencesKeys.stringKey("alb");
    public static final Preferences.Key<String> aubKey = PreferencesKeys.stringKey("aub");
    public static final Preferences.Key<String> dlbKey = PreferencesKeys.stringKey("dlb");
    public static final Preferences.Key<String> dubKey = PreferencesKeys.stringKey("dub");
    public static final Preferences.Key<String> pstKey = PreferencesKeys.stringKey("pst");
    /**
     * The only integer entry, so it must be read and written as Integer.
     */
    public static final Preferences.Key<Integer> maatKey = PreferencesKeys.intKey("maat");
    public static final Preferences.Key<String> wstcKey = PreferencesKeys.stringKey("wstc");

    /**
     * These two names include a suffix in the stored string itself, so they stay separate from any
     * key without that suffix.
     */
    public static final Preferences.Key<Boolean> psrcrFlag = PreferencesKeys.booleanKey("psrcr_3.1.0");
    public static final Preferences.Key<Boolean> csrcrFlag = PreferencesKeys.booleanKey("csrcr_3.1.0");
}
