package com.bramerel.positioning

import android.app.Application
import android.content.res.Resources
import com.bramerel.server.MapServer

/**
 * The app as the positioning tests run it: its map_api_base_url and map_hub_base_url settings name
 * the map server's stand-in that the test started on a free port of 127.0.0.1.
 */
class PositioningApp : Application() {
    private val settings: Resources by lazy {
        val base = super.getResources()
        @Suppress("DEPRECATION")
        object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getString(id: Int): String = when (id) {
                R.string.map_api_base_url, R.string.map_hub_base_url -> server!!.url
                else -> super.getString(id)
            }
        }
    }

    override fun getResources(): Resources = settings

    companion object {
        var server: MapServer? = null
    }
}
