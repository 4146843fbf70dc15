// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. Log settings of the options; the callers set none (Logger holds the level).
package org.forgerock.android.auth;

public final class Log {
    public Log() {
    }
}
