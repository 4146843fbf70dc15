package com.bramerel.positioning

/**
 * 设备的位置数据。
 *
 * @param provider 定位提供者名称
 * @param latitude 纬度
 * @param longitude 经度
 * @param altitude 海拔高度
 * @param speed 移动速度
 * @param bearing 方位角
 * @param accuracy 定位精度
 * @param time 时间戳
 */
data class LocationData (
    val provider: String?,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    val altitude: Double,
    val speed: Float,
    val bearing: Float,
    @JvmField val accuracy: Float,
    val time: Long
)
