/*
 * Marker interface for waypoints used as destinations; declares no members of its own.
 */
package com.bramerel.dropin.uicore.model

interface DestinationPoint: Waypoint {

}
