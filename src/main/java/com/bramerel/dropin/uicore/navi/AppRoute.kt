/*
 * Sealed root of every destination that the navigation controller can open.
 */
package com.bramerel.dropin.uicore.navi

sealed interface AppRoute {
}
