package com.zalsanex;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's Firebase Cloud Messaging service: hands each message and each new token to RNFCMModule.
 */
public class RNFCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull final String token) {
        RNFCMModule.newTokenReceived(token);
    }

    /**
     * The notice that JavaScript gets: the message's desc, whether the app was in the foreground, and its data as
     * userInfo. It is posted as a notification (a tap brings it back through the launch intent) and sent to JS.
     */
    @Override
    public void onMessageReceived(@NonNull final RemoteMessage message) {
        final HashMap<String, Object> notice = new HashMap<>();
        notice.put("desc", message.getData().get("desc"));
        notice.put("inForeground", RNFCMModule.isForeground() ? "1" : "0");
        notice.put("userInfo", new HashMap<>(message.getData()));
        RNFCMModule.sendNotification(message, new JSONObject(notice).toString(), this);
        RNFCMModule.sendNotificationToJS(notice);
    }
}
