/*
 * Bridges React Native calls under the name "JCMaps" to native map pages, device checks, delayed
 * notifications and a positioning service. Map openers fill the shared MapConfig singleton on the
 * UI queue thread, then start MapActivity from the current activity. The module is its own
 * LifecycleOwner: host resume and destroy events drive its LifecycleRegistry, and that owner is
 * handed to the position manager. Positioning callbacks reach JavaScript through JSEventManager,
 * and pausing the host stops positioning.
 */
package com.ralritia.library.maps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.ralritia.library.maps.event.JSEventManager;
import com.ralritia.library.maps.map.MapActivity;
import com.ralritia.library.maps.map.MapConfig;
import com.ralritia.library.maps.position.HKJCPositionManager;
import com.ralritia.library.maps.position.IStateListener;
import com.ralritia.library.maps.position.PositionInfo;
import com.ralritia.library.maps.utils.JCMapsUtils;
import com.bramerel.dropin.uicore.api.Language;
import com.bramerel.map.auth.CognitoContext;
import com.bramerel.positioning.api.positioning.BramerelLocation;

import java.util.ArrayList;
import java.util.HashMap;

@ReactModule(name = JCMapsModule.NAME)
public class JCMapsModule extends ReactContextBaseJavaModule implements LifecycleOwner {
    public static final String NAME = "JCMaps";
    /**
     * Only the host listener below moves this state, to RESUMED on resume and DESTROYED on
     * destroy; a pause leaves it unchanged.
     */
    LifecycleRegistry  registry = new LifecycleRegistry(this);

    private ReactApplicationContext mContext;
    /**
     * Latest converted position; null before the first update and again whenever a conversion
     * yields null.
     */
    private PositionInfo positionInfo;
    /**
     * Created once per module instance, so every start and stop call works on the same manager.
     */
    private HKJCPositionManager hkjcPositionManager;

    public JCMapsModule(ReactApplicationContext reactContext){
        super(reactContext);
        mContext = reactContext;
        hkjcPositionManager = new HKJCPositionManager();

        // Resume also sends JavaScript an "onResume" event, and pause stops the positioning
        // service.
        mContext.addLifecycleEventListener(new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                registry.setCurrentState(Lifecycle.State.RESUMED);
                JSEventManager.sendEvent(mContext, "onResume");
            }
            @Override
            public void onHostPause() {
                stopPositionServer();
            }
            @Override
            public void onHostDestroy() {
                registry.setCurrentState(Lifecycle.State.DESTROYED);
            }
        });
        JCMapsUtils.setContext(reactContext);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    @Override
    @NonNull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void bramerelInit(String apiid, String sct) {
        // Cognito setup is posted to the UI queue thread, and unlike startPositionServer the
        // credentials are not checked for emptiness.
        mContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                CognitoContext.initCognito(mContext, apiid, sct);
            }
        });
    }

    /**
     * Converts colour strings with Color.parseColor; null or empty input gives null. A string that
     * fails to parse leaves 0 at its index, so ["#FF0000", "bad"] yields [0xFFFF0000, 0] and the
     * result length matches the input.
     */
    private int[] parseColors(@Nullable ReadableArray colors){
        if(colors == null || colors.size() <= 0) return null;
        int[] intColors = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            try {
                int color = Color.parseColor(colors.getString(i));
                intColors[i] = color;
            } catch (Exception ignored) { }
        }
        return intColors;
    }

    /**
     * Copies title, back-button and tab styling into the config and keeps the whole map in
     * mapStyles; styles is dereferenced directly, so a null map throws here. isChina true selects
     * Traditional Chinese (Hong Kong), false selects English.
     */
    private void setPageStyles(MapConfig config, ReadableMap styles){
        config.lang = styles.getBoolean("isChina") ? Language.TraditionalChineseHK : Language.English;
        config.titleTxt = styles.getString("title");
        config.title_back_txt = styles.getString("close");
        config.titleBgColors = parseColors(styles.getArray("titleBgColors"));
        config.titleTextSize = styles.getDouble("titleTextSize");
        config.titleTextColor = styles.getString("titleTextColor");
        config.titleTextType = styles.getString("titleTextType");
        config.backTextSize = styles.getDouble("backTextSize");
        config.backTextColor = styles.getString("backTextColor");
        config.backTextType = styles.getString("backTextType");
        config.tabsTextSize = styles.getDouble("tabsTextSize");
        config.tabsTextColor = styles.getString("tabsTextColor");
        config.tabsSelectedTextColor = styles.getString("tabsSelectedTextColor");
        config.tabsTextTypeBold = styles.getString("tabsTextTypeBold");
        config.tabsTextTypeMedium = styles.getString("tabsTextTypeMedium");
        config.showLeftButton = styles.getBoolean("showLeftButton");
        config.showRightButton = styles.getBoolean("showRightButton");
        config.mapStyles = styles;
    }
    @ReactMethod
    public void bramerelOpenMapPageCurrentLocationToVenue(String poiId, ReadableMap styles) {
        // A null poiId returns before anything is queued, leaving MapConfig untouched.
        if(poiId == null)return;
        mContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // MapConfig is a shared singleton, so fields this call doesn't set keep values
                // from earlier calls; action 4 is what distinguishes this request from the other
                // openers.
                MapConfig config = MapConfig.getInstance();
                config.action = 4;
                config.poiId = poiId;
                setPageStyles(config, styles);
                Intent intent = new Intent(mContext, MapActivity.class);
                // The config is written before this check, so with no current activity the
                // singleton is updated but no page starts.
                Activity activity = mContext.getCurrentActivity();
                if(activity == null)return;
                activity.startActivity(intent);
            }
        });
    }
    @ReactMethod
    public void bramerelOpenMapPagePoiDetail(String poiId, ReadableMap styles) {
        if(poiId == null)return;
        mContext.runOnUiQueueThread(()-> {
            MapConfig config = MapConfig.getInstance();
            // Same flow as the current-location opener, with action 5 instead.
            config.action = 5;
            config.poiId = poiId;
            setPageStyles(config, styles);
            Intent intent = new Intent(mContext, MapActivity.class);
            Activity activity = mContext.getCurrentActivity();
            if(activity == null)return;
            activity.startActivity(intent);
        });
    }
    @ReactMethod
    public void bramerelOpenMapPageVenuesInformation(ReadableArray venues, String venue, ReadableMap styles) {
        if(venues == null)return;
        mContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                MapConfig config = MapConfig.getInstance();
                // No poiId is set here, so it keeps whatever an earlier call stored.
                config.action = 1;
                setPageStyles(config, styles);

                // The venue map and tab list are replaced on each call and filled in input order;
                // each entry needs "name" and "venuesId". For
                // [{name:"A",venuesId:"1"},{name:"B",venuesId:"2"}] this gives venues {A=1, B=2}
                // and tabs [A, B]. A repeated name keeps only its last id in venues but appears
                // twice in tabs.
                config.venues = new HashMap();
                config.tabs = new ArrayList();
                for (int i = 0; i < venues.size(); i++) {
                    String name = venues.getMap(i).getString("name");
                    String id = venues.getMap(i).getString("venuesId");
                    config.venues.put(name, id);
                    config.tabs.add(name);
                }
                // The index is recomputed only for a non-empty venue; otherwise the singleton
                // keeps its previous index.
                if(!TextUtils.isEmpty(venue)){
                    config.selectedTabsIndex = JCMapsUtils.selectedIndexByVenue(venue);
                }
                Intent intent = new Intent(mContext, MapActivity.class);
                Activity activity = mContext.getCurrentActivity();
                if(activity == null)return;
                activity.startActivity(intent);
            }
        });
    }
    @ReactMethod
    public void openWifiSettingPage() {
        // This and the next two openers do nothing when no activity is current.
        Activity activity = getCurrentActivity();
        if(activity == null)return;
        JCMapsUtils.openWifiSettingPage(activity);
    }
    @ReactMethod
    public void openLocationServerSettingPage() {
        Activity activity = getCurrentActivity();
        if(activity == null)return;
        JCMapsUtils.openLocationServerSettingPage(activity);
    }

    @ReactMethod
    public void openPage() {
        Activity activity = getCurrentActivity();
        if(activity == null)return;
        // The intent that launched the current activity is handed to JCMapsUtils.parseIntent; a
        // null intent is ignored.
        Intent intent = activity.getIntent();
        if(intent == null)return;
        JCMapsUtils.parseIntent(intent);
    }
    @ReactMethod
    public void openSettingPage() {
        Activity activity = getCurrentActivity();
        if(activity == null)return;
        // Opens the system app-details screen for this app through a package URI built from the
        // activity's package name.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), "");
        intent.setData(uri);
        activity.startActivity(intent);
    }
    @ReactMethod
    public void checkDeviceLocationServer(String txt, Callback cb) {
        // Each check calls cb exactly once, answering false without running the check when no
        // activity is available.
        Activity activity = getCurrentActivity();
        if(activity == null){
            cb.invoke(false);
            return;
        }
        cb.invoke(JCMapsUtils.checkLocationServer(activity, txt));
    }
    @ReactMethod
    public void checkWifi(Callback cb) {
        Activity activity = getCurrentActivity();
        if(activity == null){
            cb.invoke(false);
            return;
        }
        cb.invoke(JCMapsUtils.checkWifi(activity));
    }
    @ReactMethod
    public void checkGoogleService(Callback cb) {
        Activity activity = getCurrentActivity();
        if(activity == null){
            cb.invoke(false);
            return;
        }
        cb.invoke(JCMapsUtils.checkGoogleService(activity));
    }
    @ReactMethod
    public void sendLocalNotificationDelay(String title, String text, String channelId, int delay) {
        // Empty title, text or channel and negative delays are dropped; a delay of 0 passes.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(text) || TextUtils.isEmpty(channelId) || delay < 0) return;
        // API level 31 (Android 12) is the split: older devices take the alarm path, while 31 and
        // newer use a worker.
        if (Build.VERSION.SDK_INT < 31) {
            JCMapsUtils.startAlarmServer(mContext, title, text, channelId, delay);
        } else {
            JCMapsUtils.startWorker(mContext, title, text, channelId, delay);
        }
    }

    @ReactMethod
    public void startPositionServer(String apiid, String sct) {
        // Returns silently, with no event to JavaScript, when a credential is empty or location
        // permission is missing.
        if(TextUtils.isEmpty(apiid) || TextUtils.isEmpty(sct)) return;
        if(!JCMapsUtils.checkLocationPermission(mContext)) return;
        mContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // init must come before start; it binds this module as lifecycle owner along with
                // the context, the credentials and the listener that forwards state to JavaScript.
                getPositionManager().init(JCMapsModule.this, mContext, apiid, sct, new IStateListener() {
                    @Override
                    public void onRunning() {
                        JSEventManager.sendEvent(mContext, "onRunning");
                    }

                    @Override
                    public void onLocationChange(BramerelLocation location) {
                        // The converted position is stored first. A null conversion clears the
                        // stored value and sends nothing; otherwise the position reaches
                        // JavaScript as its string form.
                        setPositionInfo(JCMapsUtils.toPositionInfo(location));
                        if(getPositionInfo() == null) return;
                        JSEventManager.sendEvent(mContext, "onLocationChange", getPositionInfo().toString());
                    }

                    @Override
                    public void onError(int errorCode, String err) {
                        // Only the message reaches JavaScript; errorCode is not forwarded.
                        JSEventManager.sendEvent(mContext, "onError", err);
                    }
                });
                getPositionManager().start();
            }
        });
    }

    @ReactMethod
    public void stopPositionServer() {
        // Also invoked from onHostPause; the stop runs on the UI queue thread like init and start.
        mContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                getPositionManager().stopServer();
            }
        });
    }

    private HKJCPositionManager getPositionManager(){
        return hkjcPositionManager;
    }

    private PositionInfo getPositionInfo(){
        return positionInfo;
    }

    private void setPositionInfo(PositionInfo info){
        positionInfo = info;
    }
}
