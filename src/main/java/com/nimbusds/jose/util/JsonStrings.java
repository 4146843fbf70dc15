package com.nimbusds.jose.util;

/**
 * Transforms Java strings to JSON strings.
 *
 */
public abstract class JsonStrings {
    
    
    /**
     * Transforms the specified string to a JSON string.
     *
     * @param s A non-null string. May be empty.
     *
     * @return The JSON string.
     */
    public static String toJsonString(final String s) {
        // The result comes from the shaded Gson package rather than a direct Gson dependency.
        return new com.nimbusds.jose.shaded.gson.d_2().r(s);
    }
}
