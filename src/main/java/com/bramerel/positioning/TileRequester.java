package com.bramerel.positioning;

/**
 * Requests data for frames that are not cached yet.
 */
public final class TileRequester extends LifecycleComponent {
  public final PositioningCache cache;
  public final NetworkRequestManager queue;


  public TileRequester(ServiceRegistry registry,
      ThrottledEventCounter scheduler,
      PositioningCache cache,
      NetworkRequestManager manager) {
    super(TileRequester.class.getSimpleName(), registry, scheduler);
    this.cache = cache;
    this.queue = manager;
  }

  /**
   * Requests the data of a frame unless the cache already holds it.
   *
   * @param frame the frame to load
   */
  public final void loadIfMissing(final NamedToggle frame) {
    // Only keys already in levelCache are skipped. No pending request is tracked here, so a frame
    // that is still loading is requested again.
    if (!this.cache.levelCache.asMap().containsKey(frame)) {
      this.queue.requestBuilding(frame, new BuildingResponseHandler(this, name));
    }
  }
}
