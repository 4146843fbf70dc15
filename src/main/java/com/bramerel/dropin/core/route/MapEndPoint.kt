/*
 * Describes the route's end point, passing a label string, a border shape and an icon to
 * RoutePoint; the icon depends on whether a poi is present.
 */
package com.bramerel.dropin.core.route

import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.api.constant.getFullPoiPhotoUrl
import com.bramerel.dropin.api.constant.getIconUrls
import com.bramerel.dropin.core.data.remote.model.Poi

/**
 * 终点数据结构：poi 可为空
 */
data class MapEndPoint(
    val poi: Poi? = null
) : RoutePoint(
    R.string.route_end_point,
    R.drawable.shape_end_point_border,
    if (poi == null) R.drawable.ic_dropin_end_no_poi else R.drawable.ic_dropin_end_with_poi
) {
    /**
     * Both getters return null when poi is null.
     */
    fun getLogoUrl(): String? {
        return poi?.let { it.icon.getFullPoiPhotoUrl() }
    }

    fun getCategoryUrl(materialPath: String): IconUrls? {
        return poi?.let { it.defaultCategory.getIconUrls(materialPath) }
    }
}
