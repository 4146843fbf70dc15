package com.bramerel.dropin.uicore.positioning;

import com.bramerel.dropin.uicore.log.LogUploadResult;

import java.util.List;

/**
 * Receives location changes, uploaded log results, messages and bearing updates.
 */
public interface PositioningListener {
    void onLocationChanged(NativeLocation location);
    void onLogsUpdated(List<? extends LogUploadResult> logs);
    void onMessage(String code, String message);
    void onBearingChanged(float bearing);
}
