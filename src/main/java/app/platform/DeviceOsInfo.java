/*
 * Works out which operating system and version the device reports. getOsName and getOsVersionName
 * lazily run detectOs, which branches on the normalized Build.BRAND and reads vendor properties
 * through reflection on android.os.SystemProperties, caching both values in static fields.
 * Detection runs again on any later call while the cached value is still empty or null.
 * getOsVersion separately returns a float, taken from the http.agent Android version or, on
 * HarmonyOS, the Harmony platform version, trimmed to major.minor. Failures are printed and
 * replaced by defaults, never thrown.
 */
package app.platform;

import android.os.Build;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DeviceOsInfo {
    private static String osName = "";
    private static String osVersion = "";

    /**
     * Removes spaces and uppercases so that "Redmi" matches the REDMI label. A null or empty brand
     * gives "", which falls to the default branch.
     */
    private static String normalizeBrand(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return "";
        }
        return brand.replaceAll(" ", "").toUpperCase();
    }

    public static float getOsVersion() {
        float version;
        String str = readHttpAgentVersion();
        if (isHarmonyOs()) {
            str = getHarmonyVersion();
        }
        // Example: "12.0.1" trims to "12.0" and parses as 12.0. Any parse failure, including an
        // empty string, yields 0.
        String fv = trimVersion(str);
        try {
            version = Float.parseFloat(fv);
        } catch (Exception e) {
            e.printStackTrace();
            version = 0.0F;
        }
        return version;
    }

    private static String readHttpAgentVersion() {
        String userAgent = System.getProperty("http.agent");
        // Captures the dotted number after "Android ", so "Android 13; Pixel" gives "13". No match
        // gives "".
        Matcher matcher = Pattern.compile("Android (\\d+(?:\\.\\d+)*)").matcher(userAgent);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            // Calls the static get(String) reflectively. The receiver argument is ignored for a
            // static method.
            Object obj = systemPropertiesClass.getDeclaredMethod("get", String.class).invoke(systemPropertiesClass, key);
            // The default survives unless the property is non-empty. Any reflection failure also
            // keeps it.
            if (!TextUtils.isEmpty((String) obj)) {
                defaultValue = (String) obj;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return defaultValue;
    }

    public static String getHarmonyVersion() {
        return getSystemProperty("hw_sc.build.platform.version", "1.0.0");
    }

    public static String getOsName() {
        if (TextUtils.isEmpty(osName)) {
            detectOs();
        }
        return osName;
    }

    public static String getOsVersionName() {
        if (TextUtils.isEmpty(osVersion)) {
            detectOs();
        }
        return osVersion;
    }

    private static String readSystemProperty(String key) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            // Unlike getSystemProperty, this applies no default: it returns what get yields, or
            // null on any failure.
            return (String) systemPropertiesClass.getDeclaredMethod("get", String.class).invoke(systemPropertiesClass, key);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // A missing class or method, or a null brand that makes toString throw, all end in
            // false.
            Object obj = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "HARMONY".equalsIgnoreCase(obj.toString());
        } catch (Throwable th) {
            return false;
        }
    }

    private static boolean isHyperOs() {
        return !TextUtils.isEmpty(readSystemProperty("ro.mi.os.version.name"));
    }

    private static String trimVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            // Counts dots as the length lost when they are removed.
            int numDots = version.length() - version.replaceAll("\\.", "").length();
            if (numDots > 1) {
                String patchVersion = version.split("\\.", 3)[2];
                return (version + ";").replace("." + patchVersion + ";", "");
            }
        }
        return version;
    }

    private static void detectOs() {
        try {
            switch (normalizeBrand(Build.BRAND)) {
                case "XIAOMI":
                case "REDMI":
                    String miuiVersion = readSystemProperty("ro.miui.ui.version.name");
                    // HyperOS is tested before MIUI, so a device with both properties reports
                    // HyperOS.
                    if (isHyperOs()) {
                        osName = "HyperOS";
                        osVersion = readSystemProperty("ro.mi.os.version.name");
                        return;
                    } else if (!TextUtils.isEmpty(miuiVersion)) {
                        osName = "MIUI";
                        osVersion = readSystemProperty("ro.miui.ui.version.name");
                        return;
                    } else {
                        osName = "Android";
                        osVersion = Build.VERSION.RELEASE;
                        return;
                    }
                case "HUAWEI":
                case "HONOR":
                    String emuiVersion = readSystemProperty("ro.build.version.emui");
                    String magicVersion = readSystemProperty("ro.build.version.magic");
                    // Priority is HarmonyOS, then MagicOS, then EMUI, then plain Android.
                    if (isHarmonyOs()) {
                        osName = "HarmonyOS";
                        osVersion = readSystemProperty("hw_sc.build.platform.version");
                        return;
                    } else if (!TextUtils.isEmpty(magicVersion)) {
                        osName = "MagicOS";
                        osVersion = readSystemProperty("ro.build.version.magic");
                        return;
                    } else if (!TextUtils.isEmpty(emuiVersion)) {
                        osName = "EMUI";
                        osVersion = readSystemProperty("ro.build.version.emui");
                        return;
                    } else {
                        osName = "Android";
                        osVersion = Build.VERSION.RELEASE;
                        return;
                    }
                default:
                    osName = "Android";
                    osVersion = Build.VERSION.RELEASE;
                    return;
            }
        } catch (Throwable th) {
            // Any field already assigned keeps its value.
            th.printStackTrace();
        }
    }
}
