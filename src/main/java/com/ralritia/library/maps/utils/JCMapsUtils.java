/*
 * Static helpers for a React Native maps module: checks for Play services, location permissions,
 * location providers and Wi-Fi, openers for system settings screens, and conversion of a
 * positioning location into a PositionInfo. startWorker schedules LocalNotificationWorker, which
 * calls sendNotification. startAlarmServer schedules an exact broadcast that carries the same
 * three values as extras. Tapping the notification relaunches the app with ALARM_RESULT_ACTION and
 * a page, parseIntent recognises that intent, and openPage forwards the page to JavaScript as an
 * "open_page" event. openPage uses the React context stored by setContext, so setContext must be
 * called first.
 */
package com.ralritia.library.maps.utils;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralritia.library.maps.event.JSEventManager;
import com.ralritia.library.maps.position.PositionInfo;
import com.ralritia.library.maps.workers.LocalNotificationWorker;
import com.bramerel.positioning.api.positioning.BramerelFloor;
import com.bramerel.positioning.api.positioning.BramerelLocation;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class JCMapsUtils {

    public static final String VENUE_ST = "ST";
    public static final String ALARM_RESULT_ACTION = "com.ralritia.bet.adrenaline.alarm.result";
    public static final String ALARM_ACTION = "com.ralritia.bet.adrenaline.alarm";
    public static final String CHANNEL_ID = "channel_01";

    /**
     * The React context used only by openPage to emit events; it stays null until setContext is
     * called.
     */
    private static ReactApplicationContext mContext;

    public static boolean checkGoogleService(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS, such as a missing or out-of-date Play services install,
        // gives false.
        if (status == ConnectionResult.SUCCESS) return true;
        return false;
    }

    public static boolean checkLocationPermission(Context context) {
        int permission1 = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int permission2 = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Fine and coarse location must both be granted; either one alone gives false.
        if (permission1 == PackageManager.PERMISSION_GRANTED &&
                permission2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean checkLocationServer(Context context, String locationType) {
        if (context == null) return false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // locationType is a LocationManager provider name such as LocationManager.GPS_PROVIDER,
        // and the result says whether that provider is enabled.
        return locationManager.isProviderEnabled(locationType);
    }

    public static boolean checkLocationService(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Unlike checkLocationServer, this needs both the GPS and the network providers enabled;
        // one alone gives false.
        if (isGPSEnabled && isNetworkEnabled)
            return true;
        return false;
    }

    public static boolean checkWifi(Context context) {
        if (context == null) return false;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static void openLocationServerSettingPage(Context context) {
        if (context == null) return;
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Opens the same settings screen as openLocationServerSettingPage, but has no null check on
     * context.
     */
    public static void openLocationSourceSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    public static void openPage(String page) {
        if (TextUtils.isEmpty(page)) return;
        JSEventManager.sendEvent(mContext, "open_page", page);
    }

    public static void openWifiSettingPage(Context context) {
        if (context == null) return;
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void parseIntent(Intent intent) {
        if (intent == null) return;

        String action = intent.getStringExtra("action");

        String page = intent.getStringExtra("page");

        // Only intents built by sendNotification, which put ALARM_RESULT_ACTION in the "action"
        // extra, open a page; a missing extra reads as null and returns here.
        if (!ALARM_RESULT_ACTION.equals(action)) return;

        openPage(page);
    }

    public static int selectedIndexByVenue(String venue) {
        // ST = 1, any other venue = 0
        if (VENUE_ST.equalsIgnoreCase(venue)) {
            return 1;
        }
        return 0;
    }

    public static void sendNotification(Context context, String title, String msg, String page) {
        if (context == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(msg)) return;

        String pkgName = "com.ralritia.bet";
        // The small icon is looked up by name in the fixed package's resources. getIdentifier
        // returns 0 when no such drawable exists, and then nothing is posted.
        int id = context.getResources().getIdentifier("notification_icon", "drawable", pkgName);
        if (id <= 0) return;

        String cls = pkgName + ".MainActivity";
        ComponentName componentName = new ComponentName(pkgName, cls);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("action", JCMapsUtils.ALARM_RESULT_ACTION);
        intent.putExtra("page", page);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The same title, msg and page give the same id, so posting them again replaces the
        // earlier notification. A null page is concatenated as the text "null"; for example, "A",
        // "B" and null give "ABnull".
        int notificationId = (title + msg + page).hashCode();
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later, a channel with CHANNEL_ID must exist, or the system does not show
        // the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so this call is
            // safe to repeat on every notification. The channel's visible name is the app label.
            notificationManager.createNotificationChannel(new NotificationChannel(JCMapsUtils.CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, JCMapsUtils.CHANNEL_ID);
        // Auto-cancel removes the notification when it is tapped; the tap launches MainActivity in
        // the fixed package with the action and page extras.
        builder.setContentText(msg).setContentTitle(title).setSmallIcon(id).setAutoCancel(true)
                .setContentIntent(pendingIntent).setColor(Color.parseColor("#022169"));
        notificationManager.notify(notificationId, builder.build());
    }

    public static void setContext(ReactApplicationContext context) {
        mContext = context;
    }

    /**
     * Schedules an exact wake-up broadcast to the named receiver class after delayInMinutes,
     * carrying title, msg and page as extras.
     */
    public static void startAlarmServer(Context context, String title, String msg, String page, int delayInMinutes) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(JCMapsUtils.ALARM_ACTION);
        String pkgName = "com.ralritia.bet";
        String cls = "com.ralritia.library.maps.recivers.LocalMessageBroadcastReciver";
        intent.setClassName(pkgName, cls);
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        intent.putExtra("page", page);
        intent.setPackage(pkgName);
        // Uses the same id scheme as sendNotification: equal title, msg and page yield an equal
        // PendingIntent, so scheduling them again replaces the pending alarm instead of adding a
        // second one.
        int notificationId = (title + msg + page).hashCode();
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getBroadcast(context, notificationId, intent, 0);
        }
        // The trigger time is now plus the delay; a delay of 30 fires about 30 minutes later. A
        // zero or negative delay gives a time that has already passed, so the alarm fires at once.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, delayInMinutes);
        // RTC_WAKEUP combined with setExactAndAllowWhileIdle wakes the device and can fire while
        // it is in Doze idle.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    /**
     * A WorkManager alternative to startAlarmServer. The job is persisted, and it runs
     * LocalNotificationWorker with the same three values after at least delayInMinutes, though not
     * at an exact time.
     */
    public static void startWorker(Context context, String title, String msg, String page, int delayInMinutes) {
        Data data = new Data.Builder()
                .putString("title", title)
                .putString("msg", msg)
                .putString("page", page)
                .build();
        WorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(LocalNotificationWorker.class)
                .setInputData(data)
                .setInitialDelay(delayInMinutes, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(context).enqueue(myWorkRequest);
    }

    /**
     * Returns null for a null location. floorId is left unset when the location has no floor;
     * otherwise it holds the floor ordinal as text, so ordinal 2 becomes "2".
     */
    public static PositionInfo toPositionInfo(BramerelLocation location) {
        if (location == null) return null;
        PositionInfo info = new PositionInfo();
        info.buildId = location.getBuildingId();
        info.accuracy = location.getAccuracy();
        info.latitude = location.getLatitude();
        info.longitude = location.getLongitude();
        BramerelFloor floor = location.getBramerelFloor();
        if (floor != null) {
            info.floorId = "" + floor.getOrdinal();
        }
        return info;
    }
}
