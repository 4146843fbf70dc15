/*
 * Holds the map screen's settings in one process-wide mutable instance, filled through public
 * fields and read back through getters that fall back to built-in defaults. Two maps from React
 * Native feed it: customConfig supplies category lists, POI ids, map style, the share button flag
 * and the material path, while mapStyles supplies layout numbers and flags. getInstance creates
 * the instance lazily, and destory clears it so the next getInstance starts again from field
 * defaults.
 */
package com.ralritia.library.maps.map;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.bramerel.dropin.uicore.api.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MapConfig {

    /**
     * Created on first getInstance; the check-then-create has no locking, so it assumes one
     * calling thread.
     */
    private static MapConfig mapConfig;
    /**
     * Sentinel that the numeric style getters return when mapStyles or the key is absent;
     * getIntStyle casts it to -1.
     */
    public static final double DEFAULT_RETURN_VALUE = -1;
    public static final double DEFAULT_HEAD_HEIGHT = 80;

    public String guideTitle;
    public String guideSubTitle;
    public Language lang;
    public String titleTxt;
    public int[] titleBgColors;
    public ArrayList<String> tabs = new ArrayList<>();
    public HashMap<String, String> venues = new HashMap<>();
    public String buildId;
    public String backTextType;
    public String titleTextType;
    public String tabsTextTypeMedium;
    public String tabsTextTypeBold;
    public String titleTextColor;
    public String tabsTextColor;
    public String tabsSelectedTextColor;
    public ReadableMap customConfig;
    public boolean showRightButton = true;
    public String title_back_txt;
    /**
     * Expected to hold one of the ACTION_ constants declared below.
     */
    public int action;
    public int selectedTabsIndex=1;
    public double titleTextSize =18;
    public double tabsTextSize = 13;
    public double backTextSize=13;
    public String backTextColor;
    public boolean showLeftButton;
    public String poiId;
    public ReadableMap mapStyles;
    public boolean isGuideDone;

   public static final int ACTION_VENUE_DETAIL = 1;
   public static final int ACTION_BUILDING_DETAIL = 2;
   public static final int ACTION_SEARCH_BY_KEY = 3;
   public static final int ACTION_ROUTE_NAVIGATION = 4;
   public static final int ACTION_POI_DETAIL = 5;

    private MapConfig() {
    }

    public static void destory() {
        // Every field set earlier is lost with the instance; the next getInstance returns a new
        // object with default values.
        mapConfig = null;
    }

    public static MapConfig getInstance() {
        if (mapConfig == null) {
            mapConfig = new MapConfig();
        }
        return mapConfig;
    }

    /**
     * Returns an empty list for a null array, and stores any non-string element as its toString
     * text.
     */
    private ArrayList<String> toStringList(ReadableArray stringArrayList) {
        ArrayList<String> list = new ArrayList<>();
        if (stringArrayList == null)
            return list;

        ArrayList<Object> theList = stringArrayList.toArrayList();
        if (theList == null)
            return list;
        else {
            for (int i = 0; i < theList.size(); i++) {
                list.add(theList.get(i).toString());
            }
        }
        return list;
    }

    //获取设置的分类列表
    public List<String> getCategoryListConfig() {
        // Reads "CategoryListConfig"; a missing or empty array leaves this list empty, which
        // triggers the default categories below.
        ArrayList<String> noCateLocPoiIdList = new ArrayList<>();

        if (customConfig != null) {
            ReadableArray stringArray = customConfig.getArray("CategoryListConfig");
            ArrayList<String> poiIdList = toStringList(stringArray);

            noCateLocPoiIdList.addAll(poiIdList);
        }
        //默认值
        if (noCateLocPoiIdList.isEmpty()) {
            noCateLocPoiIdList.addAll(Arrays.asList("event","health_medical", "beauty_spas",
                    "professional_services", "automotive","education", "sports_activities",
                    "public_services_government", "shopping", "facility", "facility.restroom",
                    "arts_entertainment" ));

        }
        return noCateLocPoiIdList;
    }

    public ArrayList<String> getCategories(){
        ArrayList<String> noCateLocPoiIdList = new ArrayList<>();

        if (customConfig != null) {
            ReadableArray stringArray = customConfig.getArray("categories");
            // Unlike getCategoryListConfig, the list from toStringList is used directly, and an
            // empty result gets the same defaults.
            noCateLocPoiIdList = toStringList(stringArray);
        }
        if (noCateLocPoiIdList.isEmpty()) {
            noCateLocPoiIdList.addAll(Arrays.asList("event","health_medical", "beauty_spas",
                    "professional_services", "automotive","education", "sports_activities",
                    "public_services_government", "shopping", "facility", "facility.restroom",
                    "arts_entertainment" ));
        }
        return noCateLocPoiIdList;
    }

    public ArrayList<String> getPoiList() {
        ArrayList<String> poiIdList = new ArrayList<>();
        if (customConfig != null) {
            ReadableArray stringArray = customConfig.getArray("poiList");
            poiIdList = toStringList(stringArray);
        }
        // A missing or empty "poiList" falls back to the fixed id list below.
        if (poiIdList.isEmpty()) {
            poiIdList.addAll(Arrays.asList("11966978", "12041010", "12818081", "11753906", "12859578",
                    "11982810", "12968380", "13168625", "13159476", "12778636", "12862676", "12861450",
                    "12805432", "12618848"));

        }
        return poiIdList;
    }

    public double getTitleHeight() {
        // With no "titleHeight" style this returns -1 (DEFAULT_RETURN_VALUE), not
        // DEFAULT_HEAD_HEIGHT, so callers must handle the sentinel.
        return getDoubleStyle("titleHeight");
    }

    public String getDefaultVenueId() {
        // The default venue is the one mapped to the first tab name; for example, tabs ["A"] with
        // venues {"A":"v1"} gives "v1". It is null when either collection is empty or the first
        // tab has no entry.
        if (this.tabs.isEmpty() || this.venues.isEmpty())
            return null;
        return this.venues.get(this.tabs.get(0));
    }

    public String getMapStyle() {
        String mapStyle = null;
        if (customConfig != null)
            mapStyle = customConfig.getString("mapStyle");
        // Falls back to "hkjc_v1" when customConfig is unset or gives no style.
        if (mapStyle == null)
            mapStyle = "hkjc_v1";
        return mapStyle;
    }
    public boolean getIsTablet() {
        // Returns false when mapStyles or the "isTablet" key is absent.
        return getBooleanStyle("isTablet");
    }

    public double getDoubleStyle(String key) {
        // The hasKey check lets a missing key return the sentinel instead of being read.
        if (mapStyles != null && mapStyles.hasKey(key)) {
            return mapStyles.getDouble(key);
        }
        return DEFAULT_RETURN_VALUE;
    }

    public int getIntStyle(String key) {
        if (mapStyles != null && mapStyles.hasKey(key))
            return mapStyles.getInt(key);
        return (int) DEFAULT_RETURN_VALUE;
    }

    public boolean getBooleanStyle(String key) {
        if (mapStyles != null && mapStyles.hasKey(key)) {
            return mapStyles.getBoolean(key);
        }
        // A missing key reads as false, so an absent flag and an explicit false look the same to
        // callers.
        return false;
    }
    public String getStringStyle(String key) {
        if (mapStyles != null && mapStyles.hasKey(key))
            return mapStyles.getString(key);
        // A null result means no string style is set for this key.
        return null;
    }

    public boolean showShareButton() {
        if (customConfig != null) {
           // Returns false when no customConfig has been set.
           return customConfig.getBoolean("showShareButton");
        }
        return false;
    }

    /**
     * 获取地图素材路径
     */
    public String getMaterialPath() {
        String materialPath = null;
        if (customConfig != null)
            materialPath = customConfig.getString("materialPath");
        // Falls back to "hkjc" when no material path is configured.
        if (materialPath == null) {
            materialPath = "hkjc";
        }
        return materialPath;
    }
}
