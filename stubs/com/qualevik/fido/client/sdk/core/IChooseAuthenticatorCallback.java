/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): answer to
 * chooseAuthenticator; the stand-in has one authenticator and never asks.
 */
package com.qualevik.fido.client.sdk.core;

public interface IChooseAuthenticatorCallback {
}
