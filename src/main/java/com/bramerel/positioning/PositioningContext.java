/*
 * Stores a manager and two caches and, once at construction, wraps the same three references in a
 * FusionInputs, so both views always refer to the same objects.
 */
package com.bramerel.positioning;

/**
 * Holds the positioning inputs and their grouped {@link FusionInputs}.
 */
public final class PositioningContext {

    public final PositioningManager source;
    public final PositioningCache estimator;
    public final BuildingStateCache sampler;
    public final FusionInputs inputs;

    public PositioningContext(PositioningManager source, BuildingStateCache sampler, PositioningCache estimator) {
        this.source = source;
        this.estimator = estimator;
        this.sampler = sampler;
        this.inputs = new FusionInputs(source, sampler, estimator);
    }
}
