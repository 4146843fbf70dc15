/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the authenticators of a
 * paged capture screen; the stand-in shows one and never pages.
 */
package com.qualevik.fido.client.sdk.ui;

public class PagedUIAuthenticators {
}
