// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. A request body as the interceptors see it.
package org.forgerock.android.auth;

import java.nio.charset.StandardCharsets;

public final class Body {
    private final byte[] content;
    private final String contentType;

    public Body(String content, String contentType) {
        this(content.getBytes(StandardCharsets.UTF_8), contentType);
    }

    Body(byte[] content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }
}
