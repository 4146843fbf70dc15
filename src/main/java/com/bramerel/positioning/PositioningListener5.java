/*
 * Collects positioning callbacks as default methods with empty bodies, so an implementer overrides
 * only the events it cares about and every other notification is silently ignored.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.api.positioning.BramerelLocation;
import com.bramerel.positioning.api.positioning.PositioningMode;
import com.bramerel.positioning.api.positioning.PositioningState;

import java.util.List;
import java.util.Map;

/**
 * Positioning callbacks; every method defaults to a no-op.
 */
public interface PositioningListener5 {
  /**
   * Separate from onBearingChange, which takes a float, and from onHeadingUpdate; overriding one
   * does not receive calls made to the others.
   */
  default void onBearingUpdate(double bearing) {}

  default void onMotionUpdate(double distance, Motion motion) {}

  /**
   * The transition pair uses the same LocationFix and FloorChangeReason arguments as the controller's
   * session callbacks.
   */
  default void onTransitionStart(LocationFix fix, FloorChangeReason context) {}

  default void onLocationChange(BramerelLocation point) {}

  default void onStateChange(PositioningState positioningState) {}

  /**
   * Each LocationFix key maps to its list of particle views; the summary describes the same
   * update.
   */
  default void onParticlesUpdate(Map<LocationFix, List<ParticleView>> building, ParticlesSummary building2) {}

  default void onSpeedChange(double distance) {}

  default void onPositioningModeChange(PositioningMode mode) {
  }

  default void onWheelchairSpeedChange(float speedMs) {
  }

  default void onBearingChange(float bearing) {

  }

  default void onSampleUpdate(Timestamped timestamp) {

  }

  /**
   * Separate from onStepsUpdate, which has the same long argument; each must be overridden on its
   * own.
   */
  default void onStepCountChange(long steps) {

  }

  default void onTransitionEnd(LocationFix location, FloorChangeReason state) {
  }

  default void onTimeUpdate(int minute, long second) {

  }

  default void onPositionUpdate(double northDeg, double easternDeg, double horizontalAccuracy,
      double verticalAccuracy) {

  }

  default void onHeadingUpdate(double deg) {

  }

  default void onStepsUpdate(long steps) {

  }

  default void onAdStateChange(AdState adState) {

  }

  default void onFloorChangeStateChange(FloorChangeState floorChangeState) {

  }

  /**
   * Declared public explicitly, which changes nothing since interface members are public anyway.
   */
  public default void onDetectorStateChange(DetectorState detectorState) {

  }

  public default void onParameterUpdate(String parameter, long time, double value) {

  }
}
