/*
 * Reads the device's OS name and version from Android build fields and from hidden system
 * properties reached by reflection. getDeviceOSVersion takes the Android version from the
 * http.agent property, or a vendor platform property when the vendor build class reports a
 * matching brand. It then trims the string to at most one dot and parses it as a float, returning
 * 0 on failure. getOSType and getOSVersion share two static fields that setCustomInfo fills
 * together, choosing by brand and by which vendor properties are non-empty.
 */
package com.fendavio;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSVersionUtil {
    private static final String HARMONY_BUILDEX = "com.huawei.system.BuildEx";
    private static final String GET_OS_BRAND = "getOsBrand";
    private static final String HARMONY = "HARMONY";
    private static final String ANDROID_SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String KEY_HARMONYOS_VERSION_NAME = "hw_sc.build.platform.version";

    /**
     * Example: "9.6.0" is trimmed to "9.6" and parses to 9.6, while an empty or unparsable string
     * leaves the result at 0.
     */
    public static float getDeviceOSVersion() {
        float packageVersion = 0;
        String deviceVersion = getDeviceVersionFromString();
        // The vendor property replaces the user-agent version only when the brand check passes,
        // and its fallback "1.0.0" yields 1.0.
        if (isHarmonyOS()) {
            deviceVersion = getHarmonyVersion();
        }
        deviceVersion = removeUselessForFloat(deviceVersion);
        try {
            packageVersion = Float.parseFloat(deviceVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageVersion;
    }
    /**
     * 当传入string当版本号，有超过1个 . 时，取float会出现问题，所以去除后面的版本号只取前两位即可。
     * android 9.6的浮点数就是9.6， 不需要返回9.6.0
     */
    private static String removeUselessForFloat(String deviceVersion) {
        // Counts dots by comparing lengths with and without them; an empty string, or one with at
        // most one dot, is already parsable and comes back unchanged.
        if (!TextUtils.isEmpty(deviceVersion) && (deviceVersion.length() - deviceVersion.replaceAll("\\.","").length() > 1)) {
            String  temp = deviceVersion + ";";
            String subVersion = "."+deviceVersion.split("\\.",3)[2]+";";
            return temp.replace(subVersion,"");
        }
        return deviceVersion;
    }


    private static String getDeviceVersionFromString() {
        // The regex takes the first "Android" followed by dotted digits, so "Android 11.0.1;"
        // yields "11.0.1"; with no match the method returns an empty string.
        String deviceVersion = System.getProperty("http.agent");
        // 定义正则表达式模式
        String pattern = "Android (\\d+(?:\\.\\d+)*)";
        // 编译正则表达式模式
        Pattern r = Pattern.compile(pattern);
        // 匹配字符串
        Matcher matcher = r.matcher(deviceVersion);
        // 获取结果
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }
    public static boolean isHarmonyOS() {
        try {
            final Class<?> buildExClass = Class.forName(HARMONY_BUILDEX);
            // invoke ignores the receiver for a static method; a missing class or method, or a
            // null brand, lands in the catch and counts as not matching.
            Object o = buildExClass.getMethod(GET_OS_BRAND).invoke(buildExClass);
            return HARMONY.equalsIgnoreCase(o.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getHarmonyVersion() {
        return getHarmonyProp(KEY_HARMONYOS_VERSION_NAME, "1.0.0");
    }

    private static String getHarmonyProp(String name, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName(ANDROID_SYSTEM_PROPERTIES);
            Method method = clz.getDeclaredMethod("get", String.class);
            value = (String) method.invoke(clz, name);
            // An empty property value is treated like a failed lookup and replaced by the default.
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }


    private static final String KEY_EMUI_VERSION_NAME = "ro.build.version.emui";
    private static final String KEY_MAGICUI_VERSION_NAME = "ro.build.version.magic";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_HYPER_VERSION_NAME = "ro.mi.os.version.name";

    /**
     * 获取自定义属性值
     */
    private static String getSystemPropertyValue(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getDeclaredMethod("get", String.class);
            Object ob = get.invoke(cls, key);
            return (String) ob;
        } catch (Throwable e) {
            e.printStackTrace();
            // No default is applied here, so callers test the result with TextUtils.isEmpty, which
            // accepts null.
            return null;
        }
    }


    /**
     * @return 是否为HyperOS
     */
    private static boolean isHyperOS() {
        return !TextUtils.isEmpty(getSystemPropertyValue(KEY_HYPER_VERSION_NAME));
    }

    /**
     * 删除空格，并把字符串全部转化为大写
     */
    private static String deleteSpaceAndToUpperCase(String str) {
        if (TextUtils.isEmpty(str))
            return "";

        // Removing spaces and upper-casing lets brand values that differ only in case or spacing
        // reach the same switch label.
        return str.replaceAll(" ", "").toUpperCase();
    }

    /**
     * Set together with OSVersion by setCustomInfo; while empty, the getters run detection again.
     */
    private static String OSType = "";

    // 当前手机系统版本号
    private static String OSVersion = "";

    private static void setCustomInfo() {
        try {
            switch (deleteSpaceAndToUpperCase(Build.BRAND)) {
                case "HUAWEI":
                case "HONOR":
                    // These locals shadow the static key constants, which is why the lookups below
                    // qualify the constants with the class name.
                    String KEY_EMUI_VERSION_NAME = getSystemPropertyValue(OSVersionUtil.KEY_EMUI_VERSION_NAME); // EMUI标识
                    String KEY_MAGICUI_VERSION_NAME = getSystemPropertyValue(OSVersionUtil.KEY_MAGICUI_VERSION_NAME); // MagicOS标识

                    // The platform check wins over both UI properties, and the second property
                    // wins over the first when both are set; with neither, the Android release
                    // string is used.
                    if (isHarmonyOS()) {
                        OSType = "HarmonyOS";
                        OSVersion = getSystemPropertyValue(KEY_HARMONYOS_VERSION_NAME);
                    } else if (!TextUtils.isEmpty(KEY_MAGICUI_VERSION_NAME)) {
                        OSType = "MagicOS";
                        OSVersion = getSystemPropertyValue(OSVersionUtil.KEY_MAGICUI_VERSION_NAME);
                    } else if (!TextUtils.isEmpty(KEY_EMUI_VERSION_NAME)) {
                        OSType = "EMUI";
                        OSVersion = getSystemPropertyValue(OSVersionUtil.KEY_EMUI_VERSION_NAME);
                    } else {
                        OSType = "Android";
                        OSVersion = Build.VERSION.RELEASE;
                    }
                    break;
                case "XIAOMI":
                case "REDMI":
                    String KEY_MIUI_VERSION_NAME = getSystemPropertyValue(OSVersionUtil.KEY_MIUI_VERSION_NAME); //MIUI标识

                    // A non-empty newer OS property takes precedence over the older UI property,
                    // with the Android release string as the last fallback.
                    if (isHyperOS()) {
                        OSType = "HyperOS";
                        OSVersion = getSystemPropertyValue(KEY_HYPER_VERSION_NAME);
                    } else if (!TextUtils.isEmpty(KEY_MIUI_VERSION_NAME)) {
                        OSType = "MIUI";
                        OSVersion = getSystemPropertyValue(OSVersionUtil.KEY_MIUI_VERSION_NAME);
                    } else {
                        OSType = "Android";
                        OSVersion = Build.VERSION.RELEASE;
                    }
                    break;
                default:
                    OSType = "Android";
                    OSVersion = Build.VERSION.RELEASE;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getOSType() {
        // An empty or null cached value makes the getter run detection again, so the reflective
        // lookups repeat on every call until a non-empty value is stored.
        if (TextUtils.isEmpty(OSType)) {
            setCustomInfo();
        }
        return OSType;
    }

    public static String getOSVersion() {
        if (TextUtils.isEmpty(OSVersion)) {
            setCustomInfo();
        }
        return OSVersion;
    }
}
