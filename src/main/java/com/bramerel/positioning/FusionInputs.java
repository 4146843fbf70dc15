package com.bramerel.positioning;

/**
 * Groups the positioning manager, the building state cache and the positioning cache.
 */
public final class FusionInputs {

    public final PositioningManager source;
    public final BuildingStateCache sampler;
    public final PositioningCache estimator;

    /**
     * This only stores the three references; no argument is checked.
     */
    public FusionInputs(PositioningManager source, BuildingStateCache sampler, PositioningCache estimator) {
        this.source = source;
        this.sampler = sampler;
        this.estimator = estimator;
    }
}
