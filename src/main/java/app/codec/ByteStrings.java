/*
 * Decodes a byte array into a String with CodecCharsets.STRING_CHARSET, passing a null array
 * through as null.
 */
package app.codec;

import app.text.CodecCharsets;

import java.nio.charset.Charset;

public abstract class ByteStrings {

  public static String decodeBytes(final byte[] bytes) {
    return decodeOrNull(bytes, CodecCharsets.STRING_CHARSET);
  }

  private static String decodeOrNull(final byte[] bytes, final Charset charset) {
    return bytes == null ? null : new String(bytes, charset);
  }

}
