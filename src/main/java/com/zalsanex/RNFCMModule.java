/*
 * Bridges Firebase Cloud Messaging to React Native JavaScript under the module name
 * RNPushNotification. It posts system notifications, obtains device tokens and emits events to JS.
 * The React context, service context, custom icon and open-activity class are static, so static
 * entry points that other classes call without a module instance share them with the JS-facing
 * methods. When a notification is tapped, its JSON payload travels in an intent extra.
 * checkRemoteNotification or checkRemoteNotificationWhenLaunch parses that payload and caches it
 * in NoticeStore, and checkCachedNotification later hands it to JS once and deletes it. Events
 * reach JS only after a module has been constructed and has set the static context.
 */
package com.zalsanex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import store.NoticeStore;

/**
 * Title:            RN Firebase Cloud Message Module
 */
public class RNFCMModule extends ReactContextBaseJavaModule {
    
    /**
     * Every payload sent through postNoticeToJS is emitted under this one event name; the "event"
     * field inside the map tells listeners which kind it is.
     */
    static final String RNPushNotificationEventName = "RN_PUSH_NOTIFICATION";
    
    static final String RNPushNotificationToJSEventName = "RN_PUSH_NOTIFICATION_TO_JS";
    
    /**
     * This and the next two constants are values of the "event" field: token received, token error
     * and remote notification received.
     */
    static final String ReceiveDeviceTokenEventName = "RECEIVE_DEVICE_TOKEN";
    
    static final String ReceiveDeviceTokenErrorEventName = "RECEIVE_DEVICE_TOKEN_ERROR";
    
    static final String ReceiveRemoteNotificationEventName = "RECEIVE_REMOTE_NOTIFICATION";
    
    /**
     * Serves twice, as the intent extra carrying the raw JSON payload and as the NoticeStore key
     * under which the parsed payload waits for JS.
     */
    static final String RNPushNotificationCachedKey = "RN_PUSH_NOTIFICATION_CACHED_KEY";
    
    /**
     * sendNotification posts to this channel, and registerRemoteNotification creates it.
     */
    static final String RNPushNotificationChannelId = "RN_PUSH_NOTIFICATION_CHANNEL_ID";
    
    /**
     * When set, tapping a notification opens this activity; when null, sendNotification falls back
     * to the package's launch activity.
     */
    private static Class<? extends Activity> notificationOpenActivityClass = null;
    
    @ReactMethod
    public void checkPlayServices(final Callback callback) {
        // The JS callback receives a single boolean, true only when Play services report SUCCESS.
        callback.invoke(checkPlayServices());
    }
    
    private boolean checkPlayServices() {
        final GoogleApiAvailability google = GoogleApiAvailability.getInstance();
        // The application context is used, since no activity may be attached.
        final int resultCode = google.isGooglePlayServicesAvailable(reactContext);
        // Any other result code counts as unavailable, including codes for services that are
        // missing, disabled or need an update.
        return resultCode == ConnectionResult.SUCCESS;
    }
    
    /**
     * A value of -1 means no custom icon; sendNotification uses this id only when it is greater
     * than zero and otherwise uses the launcher mipmap.
     */
    private static int notificationIconResId = -1;
    
    /**
     * set custom notification icon
     */
    static void setNotificationIconResId(final int resId) {
        notificationIconResId = resId;
    }
    
    static void setNotificationOpenActivity(final Class<? extends Activity> _class) {
        notificationOpenActivityClass = _class;
    }
    
    /**
     * Kept static so static entry points can reach the JS bridge; the last constructor call or
     * updateEmitterContext call decides which context is used.
     */
    private static ReactApplicationContext reactContext;
    
    /**
     * Set by each sendNotification call; checkRemoteNotification falls back to it while no React
     * context exists.
     */
    private static Context serviceContext;
    
    RNFCMModule(@Nonnull ReactApplicationContext context) {
        
        super(context);
        reactContext = context;
    }
    
    public static void updateEmitterContext(final ReactApplicationContext context){
        
        // A null context is ignored so an existing bridge is not lost.
        if (null == context){
            return;
        }
        
        if (context == reactContext){
            return;
        }
        
        reactContext = context;
    }
    
    @Nonnull
    @Override
    public String getName() {
        // JS finds this module in NativeModules under this name.
        return "RNPushNotification";
    }
    
    /**
     * Takes an explicit context because this may run before any React context exists; a missing or
     * empty extra, or a null parse result, saves nothing.
     */
    public static void checkRemoteNotificationWhenLaunch(final Intent intent, final Context context){
        
        if (intent != null){
            
            final String value = intent.getStringExtra(RNPushNotificationCachedKey);
            
            if (value != null && value.length() > 0){
                
                Log.i("ReactNative" ,"original notice: " + value);
                
                final HashMap notice = store.JsonConverter.toHashMap(value);
                if (notice != null){
                    
                    Log.i("ReactNative", "notice: " + notice.toString());
                    
                    new NoticeStore(context).save(notice, RNPushNotificationCachedKey);
                }
            }
            
        } else {
            Log.i("ReactNative" ,"intent is null");
        }
    }
    
    public static void checkRemoteNotification(final Intent intent) {
        
        if (intent != null){
            
            final String value = intent.getStringExtra(RNPushNotificationCachedKey);
            
            if (value != null && value.length() > 0){
                
                Log.i("ReactNative" ,"original notice: " + value);
                
                final HashMap notice = store.JsonConverter.toHashMap(value);
                if (notice != null){
                    
                    Log.i("ReactNative", "notice: " + notice.toString());
                    
                    // Picks the React context when present, else the context recorded by the last
                    // sendNotification; this needs at least one of them to have been set.
                    NoticeStore.getInstance((null == reactContext) ? serviceContext : reactContext).save(notice, RNPushNotificationCachedKey);
                }
            }

        } else {
            Log.i("ReactNative" ,"intent is null");
        }
    }
    
    @ReactMethod
    public void checkCachedNotification(final Callback callback) {
        
        // Reads the payload cached by a notification tap, if any.
        final HashMap notice = NoticeStore.getInstance(reactContext).read(RNPushNotificationCachedKey);
        
        final WritableMap params = Arguments.createMap();
        
        if (null != notice && !notice.isEmpty()){
            
            Log.i("ReactNative" ,"get cached notification: " + notice.toString());
            
            final WritableMap event = getJSNoticeEvent(notice);
            
            params.putMap("data", event);
            
            // Removed only after conversion, so each tapped payload is delivered to JS once.
            NoticeStore.getInstance(reactContext).remove(RNPushNotificationCachedKey);
        }
        
        // Always answers with a null error first; the map is empty when nothing is cached,
        // otherwise {data: event}.
        callback.invoke(null, params);
    }
    
    /**
     * get a instance of RCTDeviceEventEmitter
     */
    private static DeviceEventManagerModule.RCTDeviceEventEmitter emitter() {
        // Stays null until a module has been constructed; postNoticeToJS then drops events
        // silently.
        if (reactContext != null){
            return reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        }
        else {
            return null;
        }
    }
    
    static void sendNotification(final RemoteMessage message, final String jsonValue, final Context context) {
        
        serviceContext = context;
        
        Intent intent;
        
        // An explicitly configured activity takes priority over the launch activity.
        if(notificationOpenActivityClass != null) {
            
            intent = new Intent(context, notificationOpenActivityClass);
        }
        else {
            
            String className = getStartActivityClassName(context);
            
            try {
                intent = new Intent(context, Class.forName(className));
                
            } catch (final ClassNotFoundException e) {
                
                e.printStackTrace();
                intent = null;
            }
        }
        
        // If no activity class resolved, no notification is posted.
        if (intent == null){
            return;
        }
        
        // The payload is attached only when non-empty, so a tap on a payload-less notification
        // caches nothing.
        if (jsonValue != null && jsonValue.length() > 0){
            
            intent.putExtra(RNPushNotificationCachedKey, jsonValue);
        }
        
        intent.putExtra("android.provider.extra.CHANNEL_ID", RNPushNotificationChannelId);
        
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_FROM_BACKGROUND);
        
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        
        // Body fallback order is desc, then body, then title, with an empty string counting as
        // missing; for example, {desc:"", body:"Hi", title:"T"} gives "Hi".
        String m_body = message.getData().get("desc");
        if (m_body == null || m_body.equals("")){
            m_body = message.getData().get("body");
        }
        if (m_body == null || m_body.equals("")){
            m_body = message.getData().get("title");
        }
        
        final String m_title = message.getData().get("title");
        
        final String notificationId = message.getData().get("notification_id");
        
        // By default the id is the current time in milliseconds truncated to int, which can come
        // out negative; a notification_id entry overrides it and must be a decimal integer string.
        int id = (int)System.currentTimeMillis();
        if (notificationId != null && !notificationId.isEmpty()){
            id = Integer.parseInt(notificationId);
        }
        // Negative ids are flipped, for example -42 becomes 42.
        if (id < 0){
            id = Math.abs(id);
        }
        
        if (m_body == null){
            m_body = "";
        }
        
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, RNPushNotificationChannelId)
                .setAutoCancel(true)
                .setContentTitle(m_title)
                .setContentText(m_body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        
        // Any positive id set through setNotificationIconResId wins over the launcher icon.
        if (notificationIconResId > 0){
            mBuilder.setSmallIcon(notificationIconResId);
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        
        // From Android 12 (API 31) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            
            // Using the notification id as request code keeps a separate PendingIntent, with its
            // own extras, for each notification; FLAG_ONE_SHOT lets it fire once.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT));

        } else {
            
            mBuilder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT));
        }
        
        final Notification notification = mBuilder.build();
        // This assignment replaces any flags the builder set with FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        // Reusing an id replaces the notification already shown with that id.
        notificationManager.notify(id, notification);
    }
    
    /**
     * Emits the same event shape as the token success path in registerRemoteNotification.
     */
    static void newTokenReceived(final String token) {
        
        final WritableMap params = Arguments.createMap();
        params.putString("event", ReceiveDeviceTokenEventName);
        params.putString("deviceToken", token);
        
        postNoticeToJS(RNPushNotificationEventName, params);
    }
    
    static void postNoticeToJS(final String eventName, final WritableMap params) {
        
        if (emitter() != null){
            emitter().emit(eventName, params);
        }
    }
    
    /**
     * Wraps the converted notice as {event: RECEIVE_REMOTE_NOTIFICATION, notification: ...}.
     */
    static void sendNotificationToJS(final HashMap notice) {
        
        final WritableMap event = getJSNoticeEvent(notice);
        
        final WritableMap params = Arguments.createMap();
        params.putString("event", ReceiveRemoteNotificationEventName);
        params.putMap("notification", event);
        
        postNoticeToJS(RNPushNotificationEventName, params);
    }
    
    /**
     * Copies desc, inForeground (default "0") and selected userInfo entries through toString;
     * every missing value becomes "", so JS always receives every key.
     */
    static WritableMap getJSNoticeEvent(final HashMap notice) {
        WritableMap event = Arguments.createMap();
        
        String desc = "";
        if (notice.get("desc") != null){
            desc = notice.get("desc").toString();
        }
        
        String inForeground = "0";
        if (notice.get("inForeground") != null){
            inForeground = notice.get("inForeground").toString();
        }
        
        // userInfo must be a Map or absent, because any other type makes this cast throw.
        final Map userInfo = (Map)notice.get("userInfo");
        
        String title = "";
        String b_img = "";
        String comm_code = "";
        String msg_type = "";
        String date = "";
        String couponLongCode = "";
        String stampLongCode = "";
        String deeplinkUrl = "";
        
        if (userInfo != null){
            
            if (userInfo.get("title") != null){ title = userInfo.get("title").toString(); }
            
            if (userInfo.get("b_img") != null){ b_img = userInfo.get("b_img").toString(); }
            
            if (userInfo.get("comm_code") != null){ comm_code = userInfo.get("comm_code").toString(); }
            
            if (userInfo.get("msg_type") != null){ msg_type = userInfo.get("msg_type").toString(); }
            
            if (userInfo.get("date") != null){ date = userInfo.get("date").toString(); }
            
            if (userInfo.get("long_code") != null){ couponLongCode = userInfo.get("long_code").toString(); }
            
            if (userInfo.get("long_code") != null){ stampLongCode = userInfo.get("long_code").toString(); }
            
            if (userInfo.get("deeplink_url") != null){ deeplinkUrl = userInfo.get("deeplink_url").toString(); }
        }
        
        final WritableMap ui = Arguments.createMap();
        ui.putString("content", desc);
        ui.putString("title", title);
        ui.putString("b_img", b_img);
        ui.putString("comm_code", comm_code);
        // The payload key msg_type is exposed to JS as message_type.
        ui.putString("message_type", msg_type);
        ui.putString("date", date);
        ui.putString("couponLongCode", couponLongCode);
        ui.putString("stampLongCode", stampLongCode);
        ui.putString("deeplinkUrl", deeplinkUrl);

        event.putString("desc", desc);
        event.putString("inForeground", inForeground);
        event.putMap("userInfo", ui);
        
        return event;
    }
    
    /**
     * Returns null when the package has no launcher intent.
     */
    private static String getStartActivityClassName(final Context context) {
        
        final String packageName = context.getPackageName();
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        
        if(launchIntent != null) {
            return launchIntent.getComponent().getClassName();
        } else {
            return null;
        }
    }
    
    /**
     * Only the RESUMED lifecycle state counts as foreground.
     */
    static boolean isForeground() {
        return reactContext != null && reactContext.getLifecycleState() == LifecycleState.RESUMED;
    }
    
    /**
     * If a channel with this id already exists, Android keeps the importance, light and vibration
     * settings it already stores.
     */
    @ReactMethod
    public void createChannel(final String id, final String name, final String description) {
        
        final ReactApplicationContext context = reactContext;
        
        final NotificationManager notificationManager = context.getApplicationContext().getSystemService(NotificationManager.class);
        
        final int importance = NotificationManager.IMPORTANCE_DEFAULT;
        final NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        
        notificationChannel.setDescription(description);

        notificationChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        notificationChannel.setLightColor(Color.RED);
        
        notificationChannel.enableVibration(true);
        // The values alternate wait and vibrate durations in milliseconds: wait 100, vibrate 200,
        // and so on.
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        
        notificationChannel.setShowBadge(true);

        notificationManager.createNotificationChannel(notificationChannel);
    }
    
    @ReactMethod
    public void checkSystemNotificationStatus(final Promise promise) {
        
        // Resolves true when the user allows this app's notifications.
        final NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(reactContext.getApplicationContext());

        promise.resolve(mNotificationManagerCompat.areNotificationsEnabled());
    }
    
    @ReactMethod
    public void openSystemAppSetting() {
        
        final ReactApplicationContext context = reactContext;

        // With no current activity, the package name stays empty, the uid stays 0 and no settings
        // screen is started.
        final Activity activity = context.getCurrentActivity();

        String package_name = "";

        if (activity != null) {
            package_name = activity.getPackageName();
        }

        Intent intent = null;
        try {
            intent = new Intent();

            int uid = 0;
            if (activity != null){
                uid = activity.getApplicationInfo().uid;
            }

            // extras for both the newer and the older notification settings screens
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", package_name);
            intent.putExtra("android.provider.extra.CHANNEL_ID", uid);
            intent.putExtra("app_package", package_name);
            intent.putExtra("app_uid", uid);

        } catch (Exception e) {

            e.printStackTrace();
            // This app-details screen is used only if building the notification-settings intent
            // threw.
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", package_name, null));
        }

        if (activity != null) {
            activity.startActivityForResult(intent, 0);
        }
    }
    
    @ReactMethod
    public void registerRemoteNotification(final Promise promise) {
        
        // Rejects with code "-1" before contacting Firebase.
        if (!checkPlayServices()){
            promise.reject("-1", "play service unavailable");
            return;
        }
        
        try {
            
            // The token arrives asynchronously: success emits RECEIVE_DEVICE_TOKEN and resolves
            // true, while failure emits RECEIVE_DEVICE_TOKEN_ERROR and rejects.
            FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(final String token) {
                    final WritableMap params = Arguments.createMap();
                    params.putString("event", ReceiveDeviceTokenEventName);
                    params.putString("deviceToken", token);
                    
                    postNoticeToJS(RNPushNotificationEventName, params);
                    
                    promise.resolve(true);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(final Exception e) {
                    final WritableMap params = Arguments.createMap();
                    params.putString("event", ReceiveDeviceTokenErrorEventName);
                    params.putString("code", "-1");
                    params.putString("message", e.getMessage());
                    
                    postNoticeToJS(RNPushNotificationEventName, params);
                    
                    promise.reject("-1", e.getMessage());
                }
            });
            
        } catch (final Exception e){
            // Catches only exceptions thrown while starting the request, not asynchronous
            // failures.
            promise.reject("-1", e.getMessage());
        }

        // Runs right after the token request starts, without waiting for its result, so the
        // channel exists whenever Play services are available.
        createChannel(RNPushNotificationChannelId, "Notifications", "Notifications");
    }
}
