/*
 * Appends a string and then a separator to the caller's builder, and returns the builder's whole
 * accumulated text.
 */
package com.bramerel.dropin.uicore.api;

public final class StringBuilderUtils {

    public static String appendAndGet(StringBuilder sb, String s, char sep) {
        sb.append(s);
        sb.append(sep);
        return sb.toString(); // toString() 只调用一次
    }
}
