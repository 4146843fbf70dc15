/*
 * Shows a full-screen map page whose title bar and content come from the shared MapConfig.
 * onCreate styles the title bar and then drives MapView by config.action, always calling its
 * setters before openMap, because MapView reads those values when it builds a route. On the venue
 * path, each tab click writes selectedTabsIndex back into MapConfig and reopens the map at that
 * tab's venue.
 */
package com.ralritia.library.maps.map

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowCompat
import com.bramerel.dropin.uicore.api.Language
import com.ralritia.library.maps.R
import com.ralritia.library.maps.utils.SizeUtils

/**
 * The map page that JCMapsModule opens: MapConfig's action (venues information with tabs, route from the
 * current location to a POI, POI detail) in a MapView, under a title bar styled from MapConfig.
 */
class MapActivity: AppCompatActivity() {

    /**
     * Shared instance, not a copy: selectTab writes selectedTabsIndex into it.
     */
    private val config = MapConfig.getInstance()
    private lateinit var map: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        // Content is laid out behind the system bars, so with a transparent status bar the title
        // background shows through it.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT

        val titleLayout = view<View>(R.id.title_layout)
        // The height is in dp, and zero or a negative value falls back to DEFAULT_HEAD_HEIGHT; for
        // example 0 uses the default, while 56 becomes 56dp converted to pixels.
        val titleHeight = config.titleHeight.takeIf { it > 0 } ?: MapConfig.DEFAULT_HEAD_HEIGHT
        titleLayout.layoutParams.height = SizeUtils.dip2px(this, titleHeight).toInt()
        // One colour is set as a solid fill, several form a left-to-right gradient, and null keeps
        // the layout's own background.
        config.titleBgColors?.let { colors ->
            titleLayout.background = if (colors.size == 1) GradientDrawable().apply { setColor(colors[0]) }
            else GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        }
        style(view(R.id.title), config.titleTxt, config.titleTextSize, config.titleTextColor, config.titleTextType)
        val back = view<TextView>(R.id.back)
        // This TextView's visibility follows showRightButton, while leftback follows
        // showLeftButton; both only finish the activity.
        style(back, config.title_back_txt, config.backTextSize, config.backTextColor, config.backTextType)
        back.visibility = if (config.showRightButton) View.VISIBLE else View.GONE
        back.setOnClickListener { finish() }
        val leftBack = view<View>(R.id.leftback)
        leftBack.visibility = if (config.showLeftButton) View.VISIBLE else View.GONE
        leftBack.setOnClickListener { finish() }

        map = view(R.id.map)
        // An action other than these three leaves the map unopened.
        when (config.action) {
            MapConfig.ACTION_VENUE_DETAIL -> {
                map.setAction("openVenueDetail")
                showTabs()
            }
            MapConfig.ACTION_ROUTE_NAVIGATION -> openPoi("openRouteNavigation")
            MapConfig.ACTION_POI_DETAIL -> openPoi("openPoiDetail")
        }
    }

    private fun openPoi(action: String) {
        map.setAction(action)
        map.setPoiId(config.poiId)
        map.openMap()
    }

    /**
     * With no tabs, the map opens straight at defaultVenueId; if that is null as well, openMap is
     * never called.
     */
    private fun showTabs() {
        val tabsView = view<LinearLayout>(R.id.tabsView)
        if (config.tabs.isEmpty()) {
            config.defaultVenueId?.let { openVenue(it) }
            return
        }
        tabsView.visibility = View.VISIBLE
        config.tabs.forEachIndexed { index, name ->
            val tab = layoutInflater.inflate(R.layout.tabs_item_view, tabsView, false) as TextView
            tab.text = name
            // dip2px already returns pixels, so the size is set in pixel units to avoid scaling it
            // twice.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dip2px(this, config.tabsTextSize))
            tab.setOnClickListener { selectTab(tabsView, index) }
            tabsView.addView(tab)
        }
        // A stored index outside the tabs falls back to the first; for example, index 3 with two
        // tabs selects 0.
        selectTab(tabsView, if (config.selectedTabsIndex in config.tabs.indices) config.selectedTabsIndex else 0)
    }

    /**
     * The venue is looked up in config.venues by the tab's name and falls back to defaultVenueId.
     * Every call, including a click on the tab that is already selected, reopens the map.
     */
    private fun selectTab(tabsView: LinearLayout, index: Int) {
        config.selectedTabsIndex = index
        // The cast holds because showTabs adds only inflated TextViews to this row.
        for (i in 0 until tabsView.childCount) {
            val tab = tabsView.getChildAt(i) as TextView
            val selected = i == index
            tab.setTextColor(color(if (selected) config.tabsSelectedTextColor else config.tabsTextColor,
                if (selected) R.color.tabs_text_selected else R.color.tabs_text_normal))
            // An empty type name gives a null typeface, so the tab keeps its current one.
            tab.typeface = typeface(if (selected) config.tabsTextTypeBold else config.tabsTextTypeMedium) ?: tab.typeface
        }
        (config.venues[config.tabs[index]] ?: config.defaultVenueId)?.let { openVenue(it) }
    }

    private fun openVenue(venueId: String) {
        map.setVenueId(venueId)
        map.openMap()
    }

    /**
     * Throws if the id is missing from the layout instead of returning null.
     */
    private fun <T : View> view(id: Int): T = ActivityCompat.requireViewById(this, id)

    /**
     * The size is in dp. A null colour or an empty type leaves that attribute as it is, while a
     * null text clears the view.
     */
    private fun style(view: TextView, text: String?, size: Double, color: String?, type: String?) {
        view.text = text
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dip2px(this, size))
        color?.let { view.setTextColor(Color.parseColor(it)) }
        typeface(type)?.let { view.typeface = it }
    }

    /**
     * Null or empty uses the resource colour; any other value goes to Color.parseColor, which
     * throws on a string it cannot parse.
     */
    private fun color(value: String?, default: Int): Int =
        if (value.isNullOrEmpty()) getColor(default) else Color.parseColor(value)

    /** The app's Noto Sans fonts: bold or medium by the type's name, Traditional Chinese ones for that language. */
    private fun typeface(type: String?): Typeface? {
        // Null lets callers keep their current typeface.
        if (type.isNullOrEmpty()) return null
        // Matched ignoring case, so "Bold" and "semiBOLD" both pick bold; any other name picks
        // medium.
        val bold = type.contains("bold", true)
        val font = if (config.lang == Language.TraditionalChineseHK) {
            if (bold) R.font.notosans_tc_bold else R.font.notosans_tc_medium
        } else {
            if (bold) R.font.notosans_bold else R.font.notosans_medium
        }
        return ResourcesCompat.getFont(this, font)
    }
}
