package com.bramerel.dropin.uicore.remote;

/**
 * Plain mutable holder. Every field stays null until assigned.
 */
public final class RemoteConfig {
    public String version;
    public String key;
    public String secret;
    public String region;
    public String url;
}
