package com.bramerel.dropin.uicore.positioning;

import com.bramerel.dropin.uicore.log.LogUploadResult;

import java.util.List;

/**
 * Receives state changes, uploaded log results, messages and accuracy updates.
 */
public interface PositioningListener {
    void onStateChanged(NativeLocation state);
    void onLogsUpdated(List<? extends LogUploadResult> logs);
    void onMessage(String level, String message);
    void setAccuracy(float level);
}
