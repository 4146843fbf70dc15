/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): answer to onServerData; the
 * stand-in never asks.
 */
package com.qualevik.fido.client.sdk.core;

public interface IServerDataAuthenticateCallback {
}
