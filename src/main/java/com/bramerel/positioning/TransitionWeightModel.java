package com.bramerel.positioning;

/**
 * A step model that uses a fixed step length during vertical transitions.
 *
 * @see StepModel
 */
public final class TransitionWeightModel implements StepModel {

  /**
   * Returns 0.2 for {@link ResultState#VTRANS}, otherwise the length of the displacement.
   *
   * @param displacement The displacement for the particle.
   * @return The step length.
   */
  @Override
  public final double getStepLength(Displacement displacement,ResultState resultState) {
      // During a vertical transition each step counts as 0.2 whatever the displacement; otherwise
      // the displacement length is used.
      if(ResultState.VTRANS == resultState) {
        return 0.2;
      }
      return displacement.length;
  }

  /**
   * No-op. This model does not maintain any state to perturb.
   */
  @Override
  public final void perturbFrom(StepModel parent) {
  }

}
