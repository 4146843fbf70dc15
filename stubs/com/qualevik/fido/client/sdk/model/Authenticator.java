/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the metadata of an
 * authenticator.
 */
package com.qualevik.fido.client.sdk.model;

public class Authenticator {
    private final String aaid;

    public Authenticator(String aaid) {
        this.aaid = aaid;
    }

    public String getAaid() {
        return aaid;
    }
}
