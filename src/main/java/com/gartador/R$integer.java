/*
 * A single non-final static int field, read at run time.
 */
package com.gartador;

public final class R$integer {
  public static int react_native_dev_server_port=0x7f0b004e;
  private R$integer() {}
}
