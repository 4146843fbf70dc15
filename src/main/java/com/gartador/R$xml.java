/*
 * Two static int fields with consecutive values 0x7f150001 and 0x7f150002.
 */
package com.gartador;

public final class R$xml {
  public static int filepaths=0x7f150001;
  public static int network_security_config=0x7f150002;
  private R$xml() {}
}
