package com.ralritia.library.biometric;

/**
 * Holder of resource ids; the private constructors prevent instantiation.
 */
public final class R {
  private R() {}
  public static final class xml {
    private xml() {}
    public static int network_security_config = 0x7f150002;
  }
}
