/*
 * Listener told when a location fix is entered or exited, with a floor change reason.
 */
package com.bramerel.positioning;

public interface LocationStateListener extends Listener {
  void onEnter(LocationFix targetState, FloorChangeReason fromState);

  void onExit(LocationFix targetState, FloorChangeReason toState);
}
