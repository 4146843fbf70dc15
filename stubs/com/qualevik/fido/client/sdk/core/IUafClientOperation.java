/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): handle of a running UAF
 * operation.
 */
package com.qualevik.fido.client.sdk.core;

public interface IUafClientOperation {
}
