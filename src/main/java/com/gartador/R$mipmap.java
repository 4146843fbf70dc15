/*
 * Three static int fields, 0x7f0f0003 through 0x7f0f0005, in name order.
 */
package com.gartador;

public final class R$mipmap {
  public static int ic_launcher=0x7f0f0003;
  public static int ic_launcher_preview=0x7f0f0004;
  public static int ic_launcher_trc=0x7f0f0005;
  private R$mipmap() {}
}
