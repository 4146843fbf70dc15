/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the kinds of authenticator;
 * the stand-in has one fingerprint authenticator.
 */
package com.qualevik.sdk.authenticator;

public interface Authenticator {
    enum Factor { FINGERPRINT }

    enum Type { STANDARD }
}
