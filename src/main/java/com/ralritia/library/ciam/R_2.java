package com.ralritia.library.ciam;

/**
 * This class has no members, and the private constructor stops it from being instantiated.
 */
public final class R_2 {
  private R_2() {}
}
