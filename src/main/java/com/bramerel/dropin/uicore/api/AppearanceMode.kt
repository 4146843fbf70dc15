package com.bramerel.dropin.uicore.api

/**
 * 平台初始的外观模式。
 */
enum class AppearanceMode {
    /** 白天模式 */
    LIGHT,

    /** 黑夜模式 */
    DARK
}
