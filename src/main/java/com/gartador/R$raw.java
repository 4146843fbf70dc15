/*
 * One static int field, so it carries only a number.
 */
package com.gartador;

public final class R$raw {
  public static int cert=0x7f110000;
  private R$raw() {}
}
