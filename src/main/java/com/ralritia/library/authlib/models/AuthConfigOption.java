/*
 * Holds connection and OAuth settings as plain mutable strings, one field per setting, each with a
 * matching getter and setter and no validation or defaults. Every value, including the timeout,
 * threshold and trace-log switch, is kept as text, so any numeric or boolean meaning must be
 * parsed by whoever reads it. Fields left unset stay null.
 */
package com.ralritia.library.authlib.models;

public class AuthConfigOption {
    private String forgerock_auth_service_name;
    private String forgerock_cookie_name;
    private String forgerock_keychain_access_group;
    private String forgerock_oauth_client_id;
    private String forgerock_oauth_redirect_uri;
    private String forgerock_oauth_scope;
    /**
     * Kept as a string; nothing here checks that it holds a number.
     */
    private String forgerock_oauth_threshold;
    private String forgerock_realm;
    private String forgerock_registration_service_name;
    /**
     * A string like the other settings; an unset timeout reads back as null, not zero.
     */
    private String forgerock_timeout;
    /**
     * Text rather than a boolean, so "true", "false" or null must be interpreted by the reader.
     */
    private String forgerock_trace_log_enable;
    /**
     * The server address is stored verbatim; no scheme or trailing-slash check happens here.
     */
    private String forgerock_url;

    /**
     * Getter names keep the fields' snake_case spelling after the get prefix, so they pair
     * one-to-one with the fields.
     */
    public String getForgerock_auth_service_name() {
        return forgerock_auth_service_name;
    }

    public String getForgerock_cookie_name() {
        return forgerock_cookie_name;
    }

    public String getForgerock_keychain_access_group() {
        return forgerock_keychain_access_group;
    }

    public String getForgerock_oauth_client_id() {
        return forgerock_oauth_client_id;
    }

    public String getForgerock_oauth_redirect_uri() {
        return forgerock_oauth_redirect_uri;
    }

    public String getForgerock_oauth_scope() {
        return forgerock_oauth_scope;
    }

    public String getForgerock_oauth_threshold() {
        return forgerock_oauth_threshold;
    }

    public String getForgerock_realm() {
        return forgerock_realm;
    }

    public String getForgerock_registration_service_name() {
        return forgerock_registration_service_name;
    }

    public String getForgerock_timeout() {
        return forgerock_timeout;
    }

    public String getForgerock_trace_log_enable() {
        return forgerock_trace_log_enable;
    }

    public String getForgerock_url() {
        return forgerock_url;
    }

    /**
     * Setters store the given value as is, including null or an empty string.
     */
    public void setForgerock_auth_service_name(String forgerockAuthServiceName) {
        this.forgerock_auth_service_name = forgerockAuthServiceName;
    }

    public void setForgerock_cookie_name(String forgerockCookieName) {
        this.forgerock_cookie_name = forgerockCookieName;
    }

    public void setForgerock_keychain_access_group(String forgerockKeychainAccessGroup) {
        this.forgerock_keychain_access_group = forgerockKeychainAccessGroup;
    }

    public void setForgerock_oauth_client_id(String forgerockOauthClientId) {
        this.forgerock_oauth_client_id = forgerockOauthClientId;
    }

    public void setForgerock_oauth_redirect_uri(String forgerockOauthRedirectUri) {
        this.forgerock_oauth_redirect_uri = forgerockOauthRedirectUri;
    }

    public void setForgerock_oauth_scope(String forgerockOauthScope) {
        this.forgerock_oauth_scope = forgerockOauthScope;
    }

    public void setForgerock_oauth_threshold(String forgerockOauthThreshold) {
        this.forgerock_oauth_threshold = forgerockOauthThreshold;
    }

    public void setForgerock_realm(String forgerockRealm) {
        this.forgerock_realm = forgerockRealm;
    }

    public void setForgerock_registration_service_name(String forgerockRegistrationServiceName) {
        this.forgerock_registration_service_name = forgerockRegistrationServiceName;
    }

    public void setForgerock_timeout(String forgerockTimeout) {
        this.forgerock_timeout = forgerockTimeout;
    }

    public void setForgerock_trace_log_enable(String forgerockTraceLogEnable) {
        this.forgerock_trace_log_enable = forgerockTraceLogEnable;
    }

    public void setForgerock_url(String forgerockUrl) {
        this.forgerock_url = forgerockUrl;
    }
}
