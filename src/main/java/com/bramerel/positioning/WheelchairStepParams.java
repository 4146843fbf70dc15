package com.bramerel.positioning;

/**
 * Parameters of the wheelchair step classifier, with a fixed step interval of 250.
 */
public final class WheelchairStepParams {

  public static void reset() {

  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof WheelchairStepParams)) {
      return false;
    } else {
      // Every instance is equal to every other. This matches hashCode, which is constant because
      // the only parameter is the fixed 250.
      return true;
    }
  }

  public int hashCode() {
    return Long.hashCode(250L);
  }

  public String toString() {
    return "WheelchairStepClassifierParams(stepInterval=" + 250L + ")";
  }
}
