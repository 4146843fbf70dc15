// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. A logger that takes the SDK's messages in place of Android's log.
package org.forgerock.android.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface FRLogger {
    void error(@Nullable String tag, @Nullable String text, @NonNull Object... args);

    void error(@Nullable String tag, @Nullable Throwable tr, @Nullable String text, @NonNull Object... args);

    void warn(@Nullable String tag, @Nullable String text, @NonNull Object... args);

    void warn(@Nullable String tag, @Nullable Throwable tr, @Nullable String text, @NonNull Object... args);

    void debug(@Nullable String tag, @Nullable String text, @NonNull Object... args);

    void info(@Nullable String tag, @Nullable String text, @NonNull Object... args);

    boolean isNetworkEnabled();

    void network(@Nullable String tag, @Nullable String text, @NonNull Object... args);
}
