/*
 * Tracking callbacks with empty default bodies, so implementers override only the events they
 * need.
 */
package com.bramerel.dropin.uicore.api.metrics

interface DataTrackingListener {
    fun onDirectionButtonClicked(data: EntityClickData) {}
    fun onStartNavigationClicked(data: EntityClickData) {}
    fun onEndOfRouteCardShown() {}
}
