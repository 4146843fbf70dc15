/*
 * Two public static int fields with hex values; the private constructor blocks instances.
 */
package com.gartador;

public final class R$color {
  public static int primaryColor=0x7f060314;
  public static int transparent=0x7f060331;
  private R$color() {}
}
