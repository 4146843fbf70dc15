/*
 * Registers a native "JCMapsView" component that embeds a MapView in React Native layouts. The
 * "action" prop writes guide, language and custom settings into the shared MapConfig singleton and
 * then opens the map, and a "destroy" command closes the view.
 */
package com.ralritia.library.maps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ralritia.library.maps.map.MapConfig;
import com.ralritia.library.maps.map.MapView;
import com.bramerel.dropin.uicore.api.Language;

import java.util.ArrayList;

public class JCMapsViewManager extends ViewGroupManager<MapView> {
    public static final String NAME = "JCMapsView";

    @Override
    @NonNull
    public String getName() {
        return NAME;
    }
    @NonNull
    @Override
    protected MapView createViewInstance(@NonNull ThemedReactContext reactContext) {
        // The view is built on the current activity rather than the themed context, and it also
        // receives the application context.
        MapView mapView = new MapView(reactContext.getCurrentActivity());
        mapView.setApplicationContext(reactContext.getReactApplicationContext());
        return mapView;
    }

    @ReactProp(name = "action")
    public void setAction(MapView view, @Nullable ReadableMap map) {
        // A null prop map is ignored, and so is one without a name. poiId and venueId are pushed
        // only when present, and a missing isGuideDone counts as false. openMap runs last, after
        // the config has been filled.
        if(map == null)return;
        String action = map.getString("name");
        String lang = map.getString("lang");
        String venueId = map.getString("venueId");
        String poiId = map.getString("poiId");
        boolean isGuideDone = map.hasKey("isGuideDone") && map.getBoolean("isGuideDone");
        String guideTitle = map.getString("guideTitle");
        String guideSubTitle = map.getString("guideSubTitle");
        if(action == null)return;
        view.setAction(action);
        if(poiId != null) view.setPoiId(poiId);
        if(venueId != null) view.setVenueId(venueId);
        MapConfig config = MapConfig.getInstance();
        config.customConfig = map.getMap("mapConfig");
        config.isGuideDone = isGuideDone;
        config.guideTitle = guideTitle;
        config.guideSubTitle = guideSubTitle;
        // Only "en" selects English; any other value, null included, selects Traditional Chinese
        // (Hong Kong).
        config.lang = "en".equals(lang) ? Language.English : Language.TraditionalChineseHK;
        view.openMap();
    }


    private static ArrayList<String> toStringList(@Nullable ReadableArray fls){
        ArrayList<String> fl = new ArrayList<>();
        if(fls == null)return fl;
        ArrayList<Object> tmp = fls.toArrayList();
        if(tmp == null) return fl;
        for (int i = 0; i < tmp.size(); i++) {
            fl.add(tmp.get(i).toString());
        }
        return fl;
    }

    @Override
    public void receiveCommand(@NonNull MapView root, String commandId, @Nullable ReadableArray args) {
        // The superclass sees every command first; only "destroy" gets extra handling here.
        super.receiveCommand(root, commandId, args);
        if("destroy".equals(commandId)){
            root.close();
        }
    }
}
