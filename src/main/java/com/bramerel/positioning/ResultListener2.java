package com.bramerel.positioning;

/**
 * Listener for feedback events; the method has no default.
 */
public interface ResultListener2 extends Listener {
    void onFeedbackEvent(FeedbackEvent feedbackEvent);
}
