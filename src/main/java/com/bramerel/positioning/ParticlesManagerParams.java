/*
 * Parameter holder with no instance state. Every instance equals every other and prints the fixed
 * count of 500, and reset does nothing.
 */
package com.bramerel.positioning;

/**
 * Particle management parameters; the particle count is fixed.
 */
public final class ParticlesManagerParams {

  private static final int DEFAULT_PARTICLE_NUM = 500;

  public static void reset() {
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof ParticlesManagerParams)) {
      return false;
    }

    return true;
  }

  @Override
  public final int hashCode() {
    // The hash is constant, which agrees with equals treating all instances as equal.
    return Integer.hashCode(DEFAULT_PARTICLE_NUM);
  }

  @Override
  public final String toString() {
    return "CommonParticlesManagerParams"
        + "("
        + "particleNum=" + DEFAULT_PARTICLE_NUM
        + ")";
  }
}
