package com.ralritia.library.ciam;

/**
 * This class has no members, and the private constructor stops it from being instantiated.
 */
public final class R {
  private R() {}
}
