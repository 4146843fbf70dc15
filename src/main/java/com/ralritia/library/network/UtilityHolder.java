/*
 * Declares a final class whose only constructor is private, so it cannot be instantiated.
 */
package com.ralritia.library.network;

public final class UtilityHolder {
  private UtilityHolder() {
  }
}
