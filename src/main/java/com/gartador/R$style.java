/*
 * Two static int fields, in name order with ascending values; instances blocked.
 */
package com.gartador;

public final class R$style {
  public static int AppTheme=0x7f13000e;
  public static int Theme_AppCompat_Translucent=0x7f130288;
  private R$style() {}
}
