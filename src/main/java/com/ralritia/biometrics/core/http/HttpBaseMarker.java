/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.ralritia.biometrics.core.http;

public abstract class HttpBaseMarker {

}
