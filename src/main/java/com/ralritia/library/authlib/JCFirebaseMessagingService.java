/*
 * Receives Firebase Cloud Messaging callbacks. Token refreshes are ignored. Each incoming message
 * has its notification fields and data entries written to the debug log, then is passed on to the
 * base service's default handling.
 */
package com.ralritia.library.authlib;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class JCFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * This prefix shows up only when LogUtils local logging is enabled.
     */
    private final String TAG = JCFirebaseMessagingService.class.getSimpleName();

    /** New push tokens are not handled. */
    @Override
    @WorkerThread
    public void onNewToken(@NonNull String token) {
    }

    /**
     * Map.forEach below needs API 24, which is why this annotation is present.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            LogUtils.d(TAG, "Push message received"
                            + ", messageSendTime: " + message.getSentTime()
                            + ", title: " + notification.getTitle()
                            + ", body: " + notification.getBody());
        }
        message.getData().forEach((key, pushData) -> LogUtils.d(TAG, "Push message data, " + "key= "+ key + ", value= " + pushData));
        // The base handler is called last, so the log lines come before the default processing.
        super.onMessageReceived(message);
    }
}
