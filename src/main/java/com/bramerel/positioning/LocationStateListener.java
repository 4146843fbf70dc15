package com.bramerel.positioning;

/**
 * Callbacks for entering and leaving a location state, each given the other state.
 */
public interface LocationStateListener extends Listener {
  void onEnter(LocationFix targetState, Context2 fromState);

  void onExit(LocationFix targetState, Context2 toState);
}
