/*
 * Computes a step length for a displacement and state, and updates itself from another model.
 */
package com.bramerel.positioning;

public interface StepModel {
    double getStepLength(Displacement displacement, ResultState state);

    void perturbFrom(StepModel other);
}
