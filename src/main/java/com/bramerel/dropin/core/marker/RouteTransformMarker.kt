/*
 * Renders a route transition point, such as a floor change or a way back, as a map marker bitmap.
 * drawMarker inflates a layout and picks which of its two sections to fill from rawData: the
 * forward section with floor text for UP and DOWN, the back section for BACK, ENTER and EXIT, and
 * neither for UNKNOWN. It then measures, lays out and draws the layout into a bitmap. Markers
 * compare equal by coordinates alone.
 */
package com.bramerel.dropin.core.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.util.gone

import java.util.Locale

/**
 * Carry building and floor info
 */
class RouteTransformMarker(
    val floor: String,
    override val lat: Double,
    override val lon: Double,
    override val anchor: String = "bottom",
    override val buildingId: String?,
    override val floorId: String?,
    override val rawData: DirectionNode
) : DropInMarker {

    /**
     * rawData holds one of these values, and drawMarker branches on the constant itself; the
     * direction string is not read in this class.
     */
    enum class DirectionNode(val direction: String) {
        ENTER("enter"),
        EXIT("exit"),
        UP("up"),
        DOWN("down"),
        BACK("back"),
        UNKNOWN("unknown"),
    }

    override suspend fun drawMarker(context: Context): Bitmap {
        // Create a view with floor metadata
        // The cast throws ClassCastException unless the layout's root view is a FrameLayout.
        val transformationLayout =
            LayoutInflater.from(context).inflate(R.layout.layout_route_transformation, null) as FrameLayout

        val routeBack = transformationLayout.findViewById<LinearLayout>(R.id.layout_route_back)
        val routeForward =
            transformationLayout.findViewById<LinearLayout>(R.id.layout_route_forward)
        // For each direction, gone() is called on the section that is not used. UP and DOWN call
        // it on the back section and format floor into the forward tip text, while BACK, ENTER and
        // EXIT call it on the forward section.
        when (rawData) {
            DirectionNode.UP -> {
                routeBack.gone()
                val routeForwardContent =
                    transformationLayout.findViewById<TextView>(R.id.tv_route_forward_content)
                routeForwardContent.text =
                    String.format(Locale.getDefault(), context.getString(R.string.upstair_tips), floor)
            }
            DirectionNode.DOWN -> {
                routeBack.gone()
                val routeForwardContent =
                    transformationLayout.findViewById<TextView>(R.id.tv_route_forward_content)
                routeForwardContent.text =
                    String.format(Locale.getDefault(), context.getString(R.string.downstair_tips), floor)
            }
            DirectionNode.BACK,  DirectionNode.ENTER, DirectionNode.EXIT -> {
                routeForward.gone()
                val routeBackText = transformationLayout.findViewById<TextView>(R.id.tv_back)
                routeBackText.text =
                    String.format(Locale.getDefault(), context.getString(R.string.back))
            }
            else -> {
                // Reached only for UNKNOWN, since every other constant has its own branch, so both
                // sections get gone().
                routeBack.gone()
                routeForward.gone()
            }
        }

        // Measure the view
        val measureSpec = View.MeasureSpec.makeMeasureSpec(
            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
        )
        // Measuring without constraints lets the layout report its natural size, which then sets
        // the bitmap dimensions. Bitmap.createBitmap throws if either measured dimension is zero.
        transformationLayout.measure(measureSpec, measureSpec)
        val width = transformationLayout.measuredWidth
        val height = transformationLayout.measuredHeight

        // Layout the view
        transformationLayout.layout(0, 0, width, height)

        // Draw the view into a bitmap
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Clearing to transparent keeps any pixels the views do not paint see-through on the map.
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        transformationLayout.draw(canvas)
        return bitmap
    }

    /**
     * Only lat and lon are compared, so two markers at the same point with different floor or
     * direction are equal and collapse into one in hash-based sets or maps.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is RouteTransformMarker && other.lat == lat && other.lon == lon
    }

    /**
     * Hashes the concatenated text of both coordinates, so equal markers always share a hash. For
     * example, lat 22.3 and lon 114.1 give the string "22.3114.1".
     */
    override fun hashCode(): Int {
        return "${lat}${lon}".hashCode()
    }

    override fun toString(): String {
        return "RouteTransformMarker(floor='$floor', lat=$lat, lon=$lon, anchor='$anchor', buildingId=$buildingId, floorId=$floorId, rawData=$rawData)"
    }
}
