/*
 * Renders a venue's localized name as a map marker bitmap. It inflates a layout, measures it
 * without constraints, lays it out and draws it onto a transparent ARGB bitmap. The marker carries
 * no building or floor, exposes the VenueInfo as rawData, and treats markers with the same venueId
 * as equal.
 */
package com.bramerel.dropin.core.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bramerel.dropin.R
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

class VenueMarker(
    val venue: VenueInfo,
    val venueId: String,
    override val lat: Double,
    override val lon: Double,
    override val anchor: String = "bottom"
) : DropInMarker {

    override val buildingId: String? = null
    override val floorId: String? = null
    override val rawData: Any = venue

    /**
     * Although declared suspend, it calls layout2Bitmap directly and does not suspend within its
     * own body.
     */
    override suspend fun drawMarker(context: Context): Bitmap {
        return layout2Bitmap(context)
    }

    private fun layout2Bitmap(context: Context): Bitmap {
        val venueMarkerLayout =
            LayoutInflater.from(context).inflate(R.layout.layout_venue_marker, null) as LinearLayout
        venueMarkerLayout.findViewById<TextView>(R.id.tv_venue_name).text =
            venue.getNameWithLocale()


        // Measure the view
        val measureSpec = View.MeasureSpec.makeMeasureSpec(
            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The measured natural size becomes the bitmap size, and a zero width or height makes
        // Bitmap.createBitmap throw.
        venueMarkerLayout.measure(measureSpec, measureSpec)
        val width = venueMarkerLayout.measuredWidth
        val height = venueMarkerLayout.measuredHeight

        // Layout the view
        venueMarkerLayout.layout(0, 0, width, height)

        // Draw the view into a bitmap
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        venueMarkerLayout.draw(canvas)
        return bitmap
    }

    /**
     * Identity rests on venueId alone, matching hashCode; coordinates and venue content are
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is VenueMarker && other.venueId == venueId
    }

    override fun hashCode(): Int {
        return venueId.hashCode()
    }
}
