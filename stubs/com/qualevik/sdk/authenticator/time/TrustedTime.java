/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): a clock the SDK can trust.
 */
package com.qualevik.sdk.authenticator.time;

public interface TrustedTime {
    interface RefreshCallback {
        void onRefreshComplete(boolean success);
    }

    void forceRefresh(RefreshCallback refreshCallback);

    boolean forceRefresh();

    boolean hasCache();

    long getCacheAge();

    long getCacheCertainty();

    long currentTimeMillis();
}
