package com.ralritia.biometrics;

/**
 * Format of the server's replies: TXN_XML (the default) or JSON with the same names.
 */
public enum DataType {
    XML,
    JSON
}
