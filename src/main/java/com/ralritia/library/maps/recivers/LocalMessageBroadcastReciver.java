package com.ralritia.library.maps.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralritia.library.maps.utils.JCMapsUtils;

/**
 * Receives the alarm that JCMapsUtils.startAlarmServer sets below API 31 and posts its notification, as
 * LocalNotificationWorker does from API 31.
 */
public class LocalMessageBroadcastReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JCMapsUtils.sendNotification(context, intent.getStringExtra("title"), intent.getStringExtra("msg"),
                intent.getStringExtra("page"));
    }
}
