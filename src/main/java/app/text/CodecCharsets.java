package app.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets of the codec helpers.
 */
public final class CodecCharsets {
    /** Bytes turn into strings as UTF-8. */
    public static final Charset STRING_CHARSET = StandardCharsets.UTF_8;

    private CodecCharsets() {
    }
}
