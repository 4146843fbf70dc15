package com.ralritia.biometrics.core.business.event.center;

import android.os.Message;

/**
 * Receives every event that EventCenter sends, on the main looper; message.obj is an EventModel.
 */
public interface EventListener {
    void onReceiveEventMessage(Message message);
}
