/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): a UAF request as Gson reads
 * it.
 */
package com.qualevik.fido.client.sdk.model;

public class UafRequestWithPolicy {
    public Header header;
    public Policy policy;

    public static class Header {
        public String appID;
    }

    public static class Policy {
        public Object disallowed;
    }
}
