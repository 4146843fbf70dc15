/*
 * Mutable holder of five public string fields, each null until a caller sets it.
 */
package com.bramerel.dropin.uicore.remote;

public final class RemoteConfig {
    public String userAgent;
    public String identifier;
    public String sdkVersion;
    public String deviceInfo;
    public String token;
}
