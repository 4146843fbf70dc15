package com.ralritia.biometrics;

/**
 * The flow the fingerprint capture screen is shown for.
 */
public enum InfoType {
    Registered,
    Login,
    ReAuthentication
}
