/*
 * Listener contract with one callback receiving each FeedbackEvent.
 */
package com.bramerel.positioning;

public interface FeedbackListener extends Listener {
    void onFeedbackEvent(FeedbackEvent feedbackEvent);
}
