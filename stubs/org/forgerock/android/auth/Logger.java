// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The SDK's log level and the custom logger its messages go to.
package org.forgerock.android.auth;

public final class Logger {
    public enum Level { DEBUG, INFO, WARN, ERROR, NONE }

    private static volatile Level level = Level.WARN;
    private static volatile FRLogger customLogger;

    private Logger() {
    }

    public static void set(Level newLevel) {
        level = newLevel;
    }

    public static void setCustomLogger(FRLogger logger) {
        customLogger = logger;
    }

    public static boolean isDebugEnabled() {
        return level == Level.DEBUG;
    }

    static void error(String tag, Throwable tr, String text) {
        if (level.compareTo(Level.ERROR) > 0) return;
        FRLogger logger = customLogger;
        if (logger != null) {
            logger.error(tag, tr, text);
        } else {
            android.util.Log.e(tag, text, tr);
        }
    }

    static void network(String tag, String text) {
        FRLogger logger = customLogger;
        if (logger != null && logger.isNetworkEnabled()) logger.network(tag, text);
    }
}
