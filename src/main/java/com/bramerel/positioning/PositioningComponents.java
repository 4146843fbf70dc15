/*
 * Groups four positioning collaborators with an area-type resolver built from the context's
 * sampler; the tracker starts null and is set afterwards.
 */
package com.bramerel.positioning;

public final class PositioningComponents {
  public final IndoorPositionController store;
  public final HorizontalPositioner timeSource;
  public final FingerprintLocator api;
  public final OutdoorLocator bus;
  /**
   * Volatile so a later assignment from one thread is visible to readers on others.
   */
  public volatile PositioningController3 tracker;

  public PositioningComponents(IndoorPositionController store, HorizontalPositioner timeSource,
      FingerprintLocator api, OutdoorLocator bus, PositioningContext context) {
    this.store = store;
    this.timeSource = timeSource;
    this.api = api;
    this.bus = bus;
    this.classifier = new AreaTypeResolver(context.sampler);
  }

  public final AreaTypeResolver classifier;

}
